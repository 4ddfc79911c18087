package ng.jiji.app.service.events;

import ng.jiji.app.net.requests.image.ImageUploadInfo;

/**
 * Posted on the EventBus whenever an image upload makes progress or ends.
 */
public class UploadProgressEvent {

    private final ImageUploadInfo upload;

    public UploadProgressEvent(ImageUploadInfo upload) {
        this.upload = upload;
    }

    public ImageUploadInfo getUpload() {
        return upload;
    }
}
