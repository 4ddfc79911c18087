/*
 * Gives access to an image loader and a preferred size; reloading passes a copy of the photo to
 * loadImage.
 */
package ng.jiji.imageloader;

public interface IImageLoaderHelper extends IImageReloader {

    ImageLoader getImageLoader();
    int getImageBestSize();

    @Override
    default void reloadImage(PhotoToLoad p) {
        getImageLoader().loadImage(p.copy());
    }
}
