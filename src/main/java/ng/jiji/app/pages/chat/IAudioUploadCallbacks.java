package ng.jiji.app.pages.chat;

/**
 * Reports the upload of one recorded voice message, named by its local file path.
 */
public interface IAudioUploadCallbacks {

    void onAudioUploadProgress(String filePath, int bytes, int totalFileLength);

    /** The server took the recording: the url to send with a message. */
    void onAudioUploaded(String filePath, String audioUrl);

    void onAudioUploadFailed(String filePath, String errorMessage);
}
