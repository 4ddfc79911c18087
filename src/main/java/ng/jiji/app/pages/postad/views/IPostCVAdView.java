/*
 * Marker contract that adds no members to the image-capable post-advert view.
 */
package ng.jiji.app.pages.postad.views;

public interface IPostCVAdView extends IBasePostAdWithImagesView {

}
