/*
 * Single callback that asks for another load of the given photo.
 */
package ng.jiji.imageloader;

public interface IImageReloader {
    void reloadImage(PhotoToLoad photoToLoad);
}
