package ng.jiji.utils.permissions;

/**
 * Receives the outcome of a runtime permission request.
 */
public interface IPermissionListener {

    void onRequestPermissionResult(int requestCode, boolean granted);
}
