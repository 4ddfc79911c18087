/*
 * Custom LinearLayout that inflates the splash content and plays its entrance animations.
 * showSplash either reveals the logo and three animated views at once, or posts a timed
 * IndexedAnimation for each of them plus one final step for the light sweep. Each posted step
 * calls animateViewAt, which picks an animation and interpolator by index. displayProgressText
 * shows a string resource in the message view.
 */
package ng.jiji.app.windows.splash;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.jiji.app.R;

public class SplashLayout extends LinearLayout {

  /**
   * Order of appearance: index 0 is the logo and indexes 1 to 3 follow. The light sweep is one
   * index past the end.
   */
  private final int[] appearViews = new int[]{
      R.id.logo,
      R.id.anim1,
      R.id.anim2,
      R.id.anim3
  };

  private TextView splashText;

  public SplashLayout(Context context) {
    super(context);
    init(context);
  }

  public SplashLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SplashLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Shared by all constructors. It inflates children into this layout and then looks them up.
   */
  void init(Context context) {
    inflate(context, R.layout.splash_layout, this);
    bindSubviews();
  }

  public void showSplash(Activity activity, boolean skipAnimation) {

    if (skipAnimation) {
      for (int viewId : appearViews) {
        View view = findViewById(viewId);
        if (view != null) {
          view.setVisibility(VISIBLE);
        }
      }
    } else {
      // Delays add up: index 0 runs at 0 ms, 1 at 300, 2 at 800, 3 at 1300, and the sweep at index
      // 4 at 1900.
      int timer = 0;
      // one extra step past the last view runs the light sweep
      for (int i = 0; i <= appearViews.length; i++) {
        if (i != 0) {
          switch (i) {
            case 1:
              timer += 300;
              break;
            case 2:
            case 3:
              timer += 500;
              break;
            case 4:
              timer += 600;
              break;
            default:
              timer += 1000;
              break;
          }
        }

        // Index 4 has no view of its own, so the sweep is posted through the logo view. If the
        // logo is missing, the sweep is not scheduled.
        View view = findViewById(appearViews[(i < appearViews.length) ? i : 0]);
        if (view != null) {
          view.postDelayed(new IndexedAnimation(activity, i), timer);
        }
      }
    }
  }

  public void displayProgressText(int msg) {
    if (splashText != null) {
      // Resource id 0 means no text, so the message is cleared.
      if (msg != 0) {
        splashText.setText(msg);
      } else {
        splashText.setText(null);
      }
    }
  }

  /**
   * Posted Runnable that stores the activity and index so animateViewAt runs later on the UI
   * thread.
   */
  private class IndexedAnimation implements Runnable {

    private Activity context;
    private int index;

    IndexedAnimation(Activity context, int index) {
      this.context = context;
      this.index = index;
    }

    @Override
    public void run() {
      animateViewAt(context, index);
    }
  }

  private void bindSubviews() {
    splashText = findViewById(R.id.splashMessage);
  }

  private void animateViewAt(Activity a, int index) {
    // Skips steps that fire after the activity has started finishing.
    if (a.isFinishing())
      return;

    if (index >= appearViews.length) {
      View view = findViewById(R.id.splash_light);
      if (view != null) {
        view.setVisibility(VISIBLE);
        // The sweep view becomes visible and slides across its parent.
        view.startAnimation(AnimationUtils.loadAnimation(a, R.anim.slide_x_over_parent));
      }

      return;
    }

    View view;
    try {
      int anim;
      //noinspection SwitchIntDef
      switch (index) {
        case 0: anim = R.anim.appear_anim; break;
        case 1: anim = R.anim.appear_text1; break;
        case 2: anim = R.anim.appear_text2; break;
        case 3: anim = R.anim.appear_text3; break;
        default: anim = R.anim.appear_text; break;
      }

      Animation animation = AnimationUtils.loadAnimation(a, anim);
      // The logo decelerates into place while the text views overshoot. A failure loading the
      // animation is caught and printed, so later steps still run.
      if (index == 0) {
        animation.setInterpolator(new DecelerateInterpolator());
      } else {
        animation.setInterpolator(new OvershootInterpolator());
      }

      view = findViewById(appearViews[index]);
      if (view != null) {
        view.setVisibility(VISIBLE);
        view.startAnimation(animation);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
