/*
 * Shows a full-screen, three-page onboarding pager as a dialog and reports user actions to an
 * IPresentationActionsDelegate. onCreate builds the pager, its page indicator and the buttons, and
 * pulses a ripple on the next-step button. onPageSelected animates each page's title and subtitle
 * and starts the delegate's categories and chat demos. onClick, onCancel and onDismiss pass the
 * current page index to the delegate. prevPage and categoriesDemoIsStarted hold state between page
 * changes, and with a null delegate a click only dismisses the dialog.
 */
package ng.jiji.presentations.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ng.jiji.presentations.R;
import ng.jiji.utils.collections.Lists;
import ng.jiji.views.pager.indicators.SimpleViewPageIndicator;

public class AppPresentationDialog extends Dialog
        implements ViewPager.OnPageChangeListener, View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private ViewPager pager;
    private View dimBG;
    private AppPresentationAdapter adapter;
    private RippleDrawable rippleDrawable;
    private TextView nextStep;

    /**
     * Keeps the categories demo from restarting each time page 1 is selected; reaching page 2
     * clears it.
     */
    private boolean categoriesDemoIsStarted = false;

    /**
     * The page selected before the current change; it sets the slide direction and which page
     * fades out.
     */
    private int prevPage = 0;

    private final IPresentationActionsDelegate delegate;

    public AppPresentationDialog(Context context, IPresentationActionsDelegate delegate) {
        super(context);

        setOnCancelListener(this);

        this.delegate = delegate;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The size is applied here, after the window exists, so that the dialog fills the screen
        // in both directions.
        Window window = getWindow();
        if(window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        try {
            Window window = getWindow();
            if(window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                // Clears the system dim; the dim_bg view is faded in by hand on page 1 instead.
                window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawableResource(R.drawable.transparent_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View v = getLayoutInflater().inflate(R.layout.app_presentation_dialog, null, false);

        pager = v.findViewById(R.id.pager);

        pager.setAdapter(adapter = new AppPresentationAdapter(getLayoutInflater()));

        final SimpleViewPageIndicator pageIndicator = v.findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            pageIndicator.setActiveBulb( R.drawable.bulb_green );
            pageIndicator.setInactiveBulb( R.drawable.bulb_white );
            pageIndicator.setViewPager(pager);
            pageIndicator.notifyDataSetChanged();
        }

        setContentView(v);

        nextStep = findViewById(R.id.next_step);
        nextStep.setText(R.string.next_step);

        nextStep.setOnClickListener(this);

        // RippleDrawable and setHotspot need API 21, so the ripple pulse is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable bg = nextStep.getBackground();
            if (bg instanceof RippleDrawable) {
                rippleDrawable = (RippleDrawable) bg;
                //when dialog will start -> make ripple-circle
                nextStep.postDelayed(() -> {
                    if(isShowing()) {
                        showRippleCircle(true);
                        nextStep.postDelayed(() -> {
                            if(isShowing()) {
                                showRippleCircle(false);
                                nextStep.postDelayed(() -> {
                                    if(isShowing()) {
                                        showRippleCircle(true);
                                        nextStep.postDelayed(() -> {
                                            if(isShowing()) {
                                                showRippleCircle(false);
                                            }
                                        }, 50);
                                    }
                                }, 150);
                            }
                        }, 50);
                    }
                }, 1000);
            }
        }

        v.setOnClickListener(this);
        dimBG = findViewById(R.id.dim_bg);

        findViewById(R.id.fb_login).setOnClickListener(this);
        findViewById(R.id.google_login).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        pager.addOnPageChangeListener(this);
        setOnDismissListener(this);
    }

    private void showRippleCircle(boolean visible) {
        rippleDrawable.setHotspot(nextStep.getWidth() / 2, nextStep.getHeight() / 2);
        // The pressed and enabled states make the ripple draw; an empty state array releases it.
        int[] states = visible ? new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled} : new int[]{};
        rippleDrawable.setState(states);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Reselecting the same page, including page 0 at first, does nothing.
        if(position == prevPage) return;

        nextStep.setText(position == 2 ? R.string.last_step : R.string.next_step);

        if(delegate != null) {
            //1 - CategoriesDemo
            //2 - ChatDemo
            if (1 == position && !categoriesDemoIsStarted) {
                categoriesDemoIsStarted = true;
                delegate.startCategoriesDemo();
                dimBG.setVisibility(View.VISIBLE);
                ViewCompat.animate(dimBG).alpha(0.8f).setStartDelay(300).setDuration(1000).start();
            } else if (2 == position) {
                categoriesDemoIsStarted = false;
                delegate.startChatDemo();
            }
        }

        // Walks every cached holder so that the selected page animates in, the previous page fades
        // out and any other page is hidden.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {

            PresentationViewHolder pvh = adapter.getPageViewHolder(i);

            if (pvh != null) {

                pvh.getTitle().clearAnimation();
                pvh.getSubtitle().clearAnimation();

                if (i == position) {

                    int screenWidth = 0;

                    List<View> animViews = Lists.newArrayList(new View[]{
                            pvh.getTitle(),
                            pvh.getSubtitle()
                    });

                    for (int j = 0; j < animViews.size(); j++) {
                        View v = animViews.get(j);

                        v.clearAnimation();

                        v.setVisibility(View.VISIBLE);

                        if (screenWidth == 0) {
                            screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;
                        }

                        // The text starts half a screen width away, on the right when moving
                        // forward and on the left when moving back. For example, at 1080 px wide
                        // going from page 0 to 1 it starts at +540 and slides to 0.
                        v.setTranslationX((position > prevPage ? screenWidth : -screenWidth) * 0.5F);

                        v.setAlpha(0);

                        // Start delays are 100 ms for the title (j = 0) and 300 ms for the
                        // subtitle (j = 1), so they arrive one after the other.
                        ViewCompat.animate(v)
                                .translationX(0.0F)
                                .alpha(1)
                                .setDuration(500)
                                .setInterpolator(new OvershootInterpolator())
                                .setStartDelay(100 + j * 200)
                                .start();
                    }

                } else if (i == prevPage) {

                    // Visibility is set to INVISIBLE at once, so the 300 ms alpha fade that
                    // follows is not seen.
                    pvh.getTitle().setVisibility(View.INVISIBLE);
                    pvh.getSubtitle().setVisibility(View.INVISIBLE);

                    ViewCompat.animate(pvh.getTitle())
                            .alpha(0)
                            .setDuration(300)
                            .start();
                    ViewCompat.animate(pvh.getSubtitle())
                            .alpha(0)
                            .setDuration(300)
                            .start();

                } else {

                    pvh.getTitle().setVisibility(View.INVISIBLE);
                    pvh.getSubtitle().setVisibility(View.INVISIBLE);
                }

            }
        }
        // Updated last so that the direction test above compares against the page that was left.
        prevPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            // A click on the view with id dialog_layout counts as skipping the presentation.
            if (v.getId() == R.id.dialog_layout) {
                delegate.stopCategoriesDemo();
                delegate.onSkipClicked(pager.getCurrentItem());
            } else {

                if(v.getId() == R.id.fb_login) {
                    delegate.stopCategoriesDemo();
                    // A false result from the delegate returns early and keeps the dialog open.
                    if (!delegate.signUpWithFacebook(pager.getCurrentItem()))
                        return;

                } else if(v.getId() == R.id.privacy_policy) {
                    delegate.stopCategoriesDemo();
                    delegate.openPrivacyPolicy(pager.getCurrentItem());

                } else if(v.getId() == R.id.google_login) {
                    delegate.stopCategoriesDemo();
                    if (!delegate.signUpWithGoogle(pager.getCurrentItem()))
                        return;

                } else if (v.getId() == R.id.next_step) {

                    // Advances while the current item is below the pager's attached child count
                    // minus one; otherwise it stops the demo, reports the step and falls through
                    // to dismiss.
                    if (pager.getCurrentItem() < pager.getChildCount() - 1) {
                        delegate.onNextClicked(pager.getCurrentItem());
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        return;
                    } else {
                        delegate.stopCategoriesDemo();
                        delegate.onNextClicked(pager.getCurrentItem());
                    }
                } else {
                    // Any other registered view is treated as a skip.
                    delegate.stopCategoriesDemo();
                    delegate.onSkipClicked(pager.getCurrentItem());
                }
            }
        }

        // Reached by every path that does not return early, which in turn fires onDismiss.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (delegate != null) {
            delegate.stopCategoriesDemo();
            delegate.onSkipClicked(pager.getCurrentItem());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (delegate != null) {
            delegate.onDismiss(pager.getCurrentItem());
        }
    }

    /**
     * Callbacks from the presentation; every method that takes currentPage receives the pager's
     * current item index, and the two sign-up methods return whether the dialog should close.
     */
    public interface IPresentationActionsDelegate {

        void startCategoriesDemo();

        void startChatDemo();

        void stopCategoriesDemo();

        void onSkipClicked(int currentPage);

        boolean signUpWithFacebook(int currentPage);

        boolean signUpWithGoogle(int currentPage);

        void openPrivacyPolicy(int currentPage);

        void onNextClicked(int currentPage);

        void onDismiss(int currentPage);
    }
}
