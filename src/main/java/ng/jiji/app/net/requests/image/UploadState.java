package ng.jiji.app.net.requests.image;

/**
 * Steps of one image upload, in the order they are passed through.
 */
public enum UploadState {
    PENDING,
    UPLOADING,
    UPLOADED_WAITING_RESPONSE,
    UPLOAD_SUCCESS,
    UPLOAD_ERROR,
    UPLOAD_FATAL_ERROR
}
