package ng.jiji.app.pages.settings.user_settings;

import android.os.Looper;

import ng.jiji.app.R;
import ng.jiji.networking.tasks.UploadHandler;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Passes the progress and the result of an avatar upload (the upload is the image's file path) to
 * the settings view, on the main thread.
 */
class UploadAvatarProgressHandler extends UploadHandler<String> {
    private final UserSettingsPresenter.IView view;

    UploadAvatarProgressHandler(String imagePath, UserSettingsPresenter.IView view) {
        super(Looper.getMainLooper(), imagePath);
        this.view = view;
    }

    @Override
    protected void onRequestFinished(String path, JSONObject data, int statusCode) {
        if (statusCode < 300 && data != null && !"error".equalsIgnoreCase(JSON.optString(data, "result"))) {
            if (view.isFinishing()) return;
            view.callbacks().progressHide();
            view.showAvatarUploaded(path);
        } else {
            onUploadError(path, false, data == null ? null : JSON.optString(data, "result"));
        }
    }

    @Override
    protected void onUploadProgress(String path, int bytesUploaded, int bytesTotal) {
        if (!view.isFinishing()) {
            view.showUploadProgress(bytesUploaded, bytesTotal);
        }
    }

    @Override
    protected void onUploadError(String path, boolean fatal, String errorMessage) {
        if (view.isFinishing()) return;
        view.callbacks().progressHide();
        view.showAvatarUploadErrorRetry(path, errorMessage != null ? errorMessage
                : view.getApplicationContext().getString(R.string.unknown_error_retry_later));
    }
}
