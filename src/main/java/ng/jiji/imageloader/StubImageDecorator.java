package ng.jiji.imageloader;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows the stub drawable (none for id 0) in its own scale type while loading and when there is
 * no image, then the bitmap in the request's scale type. The bitmap fades in only when the load
 * was slow.
 */
class StubImageDecorator implements IImageLoadingStateDisplayer {

    private static final long LONG_LOADING_TIME = 200;

    private final int stubId;
    private final ImageView.ScaleType stubScale;
    private final boolean animateLongLoading;
    private final long start;

    StubImageDecorator(int stubId, ImageView.ScaleType stubScale, boolean animateLongLoading) {
        this.stubId = stubId;
        this.stubScale = stubScale;
        this.animateLongLoading = animateLongLoading;
        this.start = System.currentTimeMillis();
    }

    @Override
    public void showLoadingState(PhotoToLoad p, ImageLoadingState loadingState) {
        ImageView imageView = p.getImageView();
        if (imageView == null) {
            return;
        }
        imageView.clearAnimation();
        imageView.setImageAlpha(255);
        showStub(imageView);
        if (p.isErrorStateAllowed() && imageView instanceof IRetriableImageView) {
            showRetriableState((IRetriableImageView) imageView, p, loadingState);
        }
    }

    @Override
    public void showImage(PhotoToLoad p, Bitmap b, ImageLoadingState loadingState) {
        ImageView imageView = p.getImageView();
        if (imageView == null) {
            return;
        }
        if (p.isErrorStateAllowed() && imageView instanceof IRetriableImageView) {
            showRetriableState((IRetriableImageView) imageView, p, b == null ? ImageLoadingState.ERROR : loadingState);
        }
        if (b == null) {
            showStub(imageView);
            return;
        }
        imageView.setScaleType(p.getImageScale());
        imageView.setImageBitmap(b);
        if (animateLongLoading
                && loadingState != ImageLoadingState.LOADED_FROM_MEMORY
                && System.currentTimeMillis() - start > LONG_LOADING_TIME) {
            imageView.setImageAlpha(0);
            ObjectAnimator.ofInt(imageView, "imageAlpha", 0, 255).setDuration(300).start();
        } else {
            imageView.setImageAlpha(255);
        }
    }

    private void showStub(ImageView imageView) {
        if (stubScale != null) {
            imageView.setScaleType(stubScale);
        }
        if (stubId != 0) {
            imageView.setImageResource(stubId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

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
