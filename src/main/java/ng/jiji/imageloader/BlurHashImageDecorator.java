/*
 * Shows a placeholder while a photo loads, then the finished bitmap, on the photo's ImageView.
 * showLoadingState hides the image, stops any fade still running and sets a blur drawable as
 * background once per decorator instance. showImage later puts the bitmap in, either at once or
 * with a fade when more than 200 ms have passed since construction. Both methods share the running
 * fade through a weak reference stored in the view's animation tag, so a later call can cancel an
 * earlier fade. Views that implement IRetriableImageView also get spinner and error feedback when
 * the photo allows an error state.
 */
package ng.jiji.imageloader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BlurHashImageDecorator implements IImageLoadingStateDisplayer {

    private static final int DEFAULT_SIZE = 30;
    private static final long LONG_LOADING_TIME = 200;

    private final String blurHash;
    private final int width;
    private final int height;
    /**
     * Elapsed loading time is measured from construction, so a decorator reused across several
     * loads compares against its first creation time.
     */
    private final long start;
    /**
     * Set on the first showLoadingState call so the blur background is applied at most once per
     * instance, however many loading states follow.
     */
    private boolean blurShown = false;
    private final boolean animateLongLoading;

    private BlurHashImageDecorator(String blurHash, int width, int height, boolean animateLongLoading) {
        this.blurHash = blurHash;
        this.width = width;
        this.height = height;
        this.animateLongLoading = animateLongLoading;
        start = System.currentTimeMillis();
    }

    BlurHashImageDecorator(String blurHash, boolean animateLongLoading) {
        this(blurHash, DEFAULT_SIZE, DEFAULT_SIZE, animateLongLoading);
    }

    @Override
    public void showLoadingState(PhotoToLoad p, ImageLoadingState loadingState) {
        ImageView imageView = p.getImageView();
        if (imageView != null) {
            // Stops any fade left from an earlier image on this view before the placeholder is
            // shown.
            clearAnimation(imageView);
            imageView.clearAnimation();
            // Alpha 0 hides any image content while the blur background stays visible.
            imageView.setImageAlpha(0);
            imageView.setImageDrawable(null);
            if (!blurShown) {
                blurShown = true;
                imageView.setBackground(imageView.getResources()
                        .getDrawable(R.drawable.dummy_blur_hash));
            }
            // Spinner and error UI appear only when the photo opts in and the view can display
            // them.
            if (p.isErrorStateAllowed() && imageView instanceof IRetriableImageView) {
                showRetriableState((IRetriableImageView) imageView, p, loadingState);
            }
        }
    }

    /**
     * Cancels the animator whose weak reference showImage stored in the view's animation tag, if
     * it is still started, then clears the tag. Any exception from the lookup or cancel is
     * swallowed, so clearing never interrupts display.
     */
    private void clearAnimation(ImageView imageView) {
        imageView.clearAnimation();
        Object animRef = imageView.getTag(R.id.img_anim_tag);
        if (animRef instanceof WeakReference) {
            try {
                Object anim = ((WeakReference<?>) animRef).get();
                if (anim instanceof Animator && ((Animator) anim).isStarted()) {
                    ((Animator) anim).cancel();
                }
            } catch (Exception ignored) {
            }
        }
        imageView.setTag(R.id.img_anim_tag, null);
    }

    @Override
    public void showImage(PhotoToLoad p, Bitmap b, ImageLoadingState loadingState) {
        ImageView imageView = p.getImageView();
        if (imageView != null) {
            // A null bitmap is reported as ERROR here whatever state was passed in, so the view's
            // error UI appears.
            if (p.isErrorStateAllowed() && imageView instanceof IRetriableImageView) {
                showRetriableState((IRetriableImageView) imageView, p, b == null ? ImageLoadingState.ERROR : loadingState);
            }
            if (b == null) {
                imageView.setImageDrawable(null);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), b);
                imageView.setScaleType(p.getImageScale());
                // fade the image in only when loading took noticeably long
                if (animateLongLoading &&
                        (loadingState == ImageLoadingState.LOADED_FROM_NETWORK
                                || loadingState == ImageLoadingState.LOADED_FROM_FILE
                                || loadingState == ImageLoadingState.LOADED_FROM_MEMORY)
                        && System.currentTimeMillis() - start > LONG_LOADING_TIME) {
                    // Example: created at t=1000 and bitmap delivered at t=1350 gives 350 > 200,
                    // so the view fades from alpha 0 to 255 over 300 ms after a 50 ms delay. Any
                    // older fade is cancelled first.
                    clearAnimation(imageView);
                    imageView.setImageDrawable(drawable);
                    // Alpha goes back to 0 after the drawable is set, so the new bitmap starts
                    // invisible over the blur background.
                    imageView.setImageAlpha(0);
                    ObjectAnimator anim = ObjectAnimator
                            .ofInt(imageView, "imageAlpha", 0, 255)
                            .setDuration(300);
                    anim.setStartDelay(50);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The background is removed only when the fade ends, so the blur stays
                            // visible under the partly transparent image.
                            imageView.setBackground(null);
                            imageView.setImageAlpha(255);
                        }
                    });
                    anim.start();
                    // The tag holds only a weak reference, so it does not keep the animator alive;
                    // clearAnimation reads it from here to cancel a running fade.
                    imageView.setTag(R.id.img_anim_tag, new WeakReference<>(anim));
                } else {
                    imageView.setImageDrawable(drawable);
                    imageView.setBackground(null);
                    imageView.setImageAlpha(255);
                }
            }
        }
    }

    /**
     * Shows the spinner for PENDING or LOADING; any other state hides it, and ERROR also asks the
     * view to show its error UI for this photo.
     */
    private void showRetriableState(IRetriableImageView imageView, PhotoToLoad p, ImageLoadingState loadingState) {
        if (!loadingState.isFinished()) {
            imageView.showLoading(true);
        } else {
            imageView.showLoading(false);
            if (loadingState.isError()) {
                imageView.showError(p);
            }
        }
    }
}
