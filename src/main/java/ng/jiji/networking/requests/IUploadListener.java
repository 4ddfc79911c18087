package ng.jiji.networking.requests;

public interface IUploadListener {

    void onUploadProgress(int progress, int max);
}
