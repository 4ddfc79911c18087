/*
 * Defines how a form field drives an upload-images view: it sets the image loader and the action
 * delegate, then pushes the image list, the error state, and per-task upload progress or removal.
 */
package ng.jiji.app.fields.images;

import java.util.List;

import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.views.fields.images.IFieldImagesView;

public interface IFieldUploadImagesView extends IFieldImagesView {
	void setImageLoaderHelper(IImageLoaderHelper imageLoaderHelper);
	void setDelegate(IImageActionsDelegate delegate);

	void showImages(List<AdImageInfo> images, int minCount);
	void showErrorState(boolean error);
	void removeImageUploadTask(String key);
	void showImageUploadProgress(IImageUploadInfo task);
}
