package ng.jiji.app.windows.image;

import android.content.Context;
import android.content.Intent;

import ng.jiji.utils.permissions.IPermissionListener;

/**
 * Implemented by screens that receive picked photos and can request permissions or start
 * activities for results.
 */
public interface IImageUploadPage {

    void onPhotoReadyToUpload(String path);

    /**
     * Handle multiple photos at once.
     * Returns false by default, meaning they were not handled.
     */
    public default boolean onMultiplePhotosReadyToUpload(String[] paths) {
        return false;
    }

    void startActivityForResult(Intent intent, int code);

    boolean ensurePermissionsGranted(String[] perms, int reason, IPermissionListener callback);

    Context getContext();

}
