/*
 * Describes one image request: source URL, list position, target view, scale type, state displayer
 * and size limit, plus mutable cache and error-state flags. The view is held weakly, so
 * getImageView returns null once the view is collected, and callers check for null before drawing.
 * The copy constructor duplicates every field so a reload can run with the same settings.
 */
package ng.jiji.imageloader;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class PhotoToLoad {

    private final String url;
    private final int position;
    /**
     * A weak reference: a queued load does not stop the view from being garbage-collected.
     */
    private final WeakReference<ImageView> imageView;
    private final ImageView.ScaleType imageScale;
    private final IImageLoadingStateDisplayer imageLoadingStateDisplayer;
    private final int limitSizes;

    /**
     * Both caches are used and the error UI stays off unless the package-private setters change
     * them.
     */
    private boolean useFileCache = true;
    private boolean useMemoryCache = true;
    private boolean allowErrorState = false;

    PhotoToLoad(String url, int position, ImageView imageView,
                       ImageView.ScaleType imageScale, IImageLoadingStateDisplayer imageLoadingStateDisplayer, int limitSizes) {
        this.url = url;
        this.imageView = new WeakReference<>(imageView);
        this.imageScale = imageScale;
        this.imageLoadingStateDisplayer = imageLoadingStateDisplayer;
        this.limitSizes = limitSizes;
        this.position = position;
    }

    PhotoToLoad(PhotoToLoad that) {
        this.position = that.position;
        this.url = that.url;
        // Wraps the current referent in a new weak reference; if the original view was already
        // collected, the copy's view is null too.
        this.imageView = new WeakReference<>(that.imageView.get());
        this.imageScale = that.imageScale;
        this.imageLoadingStateDisplayer = that.imageLoadingStateDisplayer;
        this.limitSizes = that.limitSizes;
        this.useFileCache = that.useFileCache;
        this.useMemoryCache = that.useMemoryCache;
        this.allowErrorState = that.allowErrorState;
    }

    public String getUrl() {
        return url;
    }

    public int getLimitSizes() {
        return limitSizes;
    }

    public IImageLoadingStateDisplayer getImageLoadingStateDisplayer() {
        return imageLoadingStateDisplayer;
    }

    ImageView.ScaleType getImageScale() {
        return imageScale;
    }

    public int getPosition() {
        return position;
    }

    public ImageView getImageView() {
        return imageView.get();
    }

    boolean useFileCache() {
        return useFileCache;
    }

    void setAllowFileCache(boolean cache) {
        useFileCache = cache;
    }

    boolean useMemoryCache() {
        return useMemoryCache;
    }

    void setAllowMemoryCache(boolean cache) {
        useMemoryCache = cache;
    }

    void setAllowErrorState(boolean allowed) {
        this.allowErrorState = allowed;
    }

    boolean isErrorStateAllowed() {
        return allowErrorState;
    }

    /**
     * Returns a separate request with the same settings, so later flag changes on one do not
     * affect the other.
     */
    public PhotoToLoad copy() {
        return new PhotoToLoad(this);
    }
}
