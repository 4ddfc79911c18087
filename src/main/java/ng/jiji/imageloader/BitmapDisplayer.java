/*
 * Runnable that hands a finished bitmap to the photo's state displayer, but only while the target
 * view still exists. A null bitmap clears the view's URL tag and is reported as ERROR instead of
 * the given state.
 */
package ng.jiji.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapDisplayer implements Runnable {

    private final Bitmap bitmap;
    private final PhotoToLoad photoToLoad;
    private final ImageLoadingState state;

    BitmapDisplayer(Bitmap b, PhotoToLoad p, ImageLoadingState state) {
        bitmap = b;
        photoToLoad = p;
        this.state = state;
    }

    public void run() {
        ImageView imageView = photoToLoad.getImageView();
        if (imageView != null) {
            imageView.setTag(R.id.img_url_tag, bitmap == null ? null : photoToLoad.getUrl());
            IImageLoadingStateDisplayer displayer = photoToLoad.getImageLoadingStateDisplayer();
            displayer.showImage(photoToLoad, bitmap, bitmap == null ? ImageLoadingState.ERROR : state);
        }
    }
}
