/*
 * Callback pair for showing a photo's intermediate loading state and, later, its final bitmap or
 * failure.
 */
package ng.jiji.imageloader;

import android.graphics.Bitmap;

public interface IImageLoadingStateDisplayer {
    void showLoadingState(PhotoToLoad photo, ImageLoadingState state);
    void showImage(PhotoToLoad photo, Bitmap bitmap, ImageLoadingState state);
}
