package ng.jiji.views.animations;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

import androidx.cardview.widget.CardView;

import java.util.List;

/**
 * Small view animations of the app.
 */
public final class AnimUtils {

    /**
     * Animation listener with empty methods, to override only what is needed.
     */
    public abstract static class Adapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private AnimUtils() {
    }

    /**
     * Newly shown blocks fade and slide in one after another.
     */
    public static void animateBlocksLoaded(List<? extends View> views) {
        if (views == null) return;
        int index = 0;
        for (View view : views) {
            if (view == null) continue;
            view.setAlpha(0f);
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 24);
            view.animate().alpha(1f).translationY(0).setStartDelay(40L * index++).setDuration(250).start();
        }
    }

    /**
     * A short swell of the view, telling that something was added to it.
     */
    public static void somethingAdded(View view) {
        if (view == null) return;
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }

    /**
     * A short shrink of the target, telling that something was taken from it (source is where
     * the change was made).
     */
    public static void somethingRemoved(View source, View target) {
        View view = target != null ? target : source;
        if (view == null) return;
        view.animate().scaleX(0.7f).scaleY(0.7f).setDuration(150)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }

    public static void animateCardViewBGColorTransition(CardView card, int fromColor, int toColor, long duration) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> card.setCardBackgroundColor((Integer) a.getAnimatedValue()));
        animator.start();
    }
}
