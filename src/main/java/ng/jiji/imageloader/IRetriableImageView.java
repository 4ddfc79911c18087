/*
 * View contract for toggling a spinner, showing an error for a photo and accepting a reloader.
 */
package ng.jiji.imageloader;

public interface IRetriableImageView {
    void showError(PhotoToLoad img);
    void showLoading(boolean loading);
    void setImageReloader(IImageReloader reloader);
}
