/*
 * Receives user actions from the images view; removeImage's flag says whether to ask for
 * confirmation first, and retries take a batch of tasks.
 */
package ng.jiji.app.fields.images;

import java.util.List;

import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.bl_entities.ad.image.AdImageInfo;

public interface IImageActionsDelegate {

	void addNewImage();

	void onImagesOrderChanged(List<AdImageInfo> images);

	void previewImage(AdImageInfo image);

	void removeImage(AdImageInfo image, boolean askForConfirmation);

	void retryImageUpload(IImageUploadInfo[] tasks);
}
