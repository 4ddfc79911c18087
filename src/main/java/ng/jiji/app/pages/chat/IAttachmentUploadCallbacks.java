package ng.jiji.app.pages.chat;

/**
 * Reports the upload of one chat photo, named by its local file path.
 */
public interface IAttachmentUploadCallbacks {

    void onAttachmentUploadProgress(String filePath, int bytes, int totalFileLength, long timePassedSinceTaskStart);

    /** The server took the photo: its id and url to send with a message. */
    void onAttachmentUploaded(String filePath, long imageId, String imageUrl);

    void onAttachmentUploadFailed(String filePath, String errorMessage);
}
