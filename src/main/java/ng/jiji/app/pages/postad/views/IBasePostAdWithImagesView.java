/*
 * Adds photo, upload and package operations to the post-advert contract, plus, through
 * IImageUploadPage, the callbacks that receive picked photo paths.
 */
package ng.jiji.app.pages.postad.views;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.windows.image.IImageUploadPage;
import ng.jiji.bl_entities.ad.image.AdImageInfo;

public abstract interface IBasePostAdWithImagesView extends
        IBasePostAdView, IImageUploadPage {

    /**
     * cb runs only if the user confirms.
     */
    void showRemoveAllImagesConfirmation(boolean hasImages, boolean hasPendingUploads, Runnable cb);

    void openNewImagePicker();
    void showImageUploadError(IImageUploadInfo uploadErrorInfo);
    void showUnfinishedUploadsError();
    void showImageExistsError(IImageUploadInfo uploadInfo);

    void startImagesEditing(List<AdImageInfo> images, int selectedImageIndex);

    void openBuyPackage(PageRequest request);
}
