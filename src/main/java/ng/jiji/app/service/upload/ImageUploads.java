package ng.jiji.app.service.upload;

import android.os.AsyncTask;
import android.os.Looper;

import ng.jiji.app.JijiApp;
import ng.jiji.app.net.requests.image.ImageUploadInfo;
import ng.jiji.utils.files.FileLimitedImageSource;
import ng.jiji.utils.files.FilePathSource;

/**
 * Starts the upload of an advert image. Its progress and result are posted on the EventBus as
 * UploadProgressEvent by UploadImageHandler.
 */
public final class ImageUploads {

    private ImageUploads() { }

    public static void start(ImageUploadInfo upload) {
        upload.resetState();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(JijiApp.app().getApi().uploadImage(
                upload.getUploadUrl(),
                upload.getImageParamName(),
                new FileLimitedImageSource(new FilePathSource(upload.getImageUrl()), upload.getMaxDimension()),
                new UploadImageHandler(Looper.getMainLooper(), upload.copy())));
    }
}
