package ng.jiji.app.net.requests.image;

import ng.jiji.bl_entities.ad.image.IImageInfo;

/**
 * An advert image together with the state of its upload.
 */
public interface IImageUploadInfo extends IImageInfo {

    String getTaskId();

    String getUploadUrl();

    String getImageParamName();

    int getMaxDimension();

    UploadState getState();

    int getUploadedSize();

    int getTotalSize();

    String getErrorMessage();

    void updateState(IImageUploadInfo other);

    void resetState();

    IImageUploadInfo copy();
}
