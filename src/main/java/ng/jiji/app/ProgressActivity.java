package ng.jiji.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ng.jiji.utils.permissions.IPermissionListener;
import ng.jiji.views.loaders.LoadingDialog;
import ng.jiji.views.page.IPageContext;

/**
 * Holds at most one progress dialog per activity in dlg. It also holds at most one pending
 * permission listener at a time.
 */
public abstract class ProgressActivity extends FragmentActivity implements IPageContext {

    protected Dialog dlg;

    /**
     * Declared final, so subclasses cannot override the low-memory handling.
     */
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        Log.e(getClass().getSimpleName(), "Low memory");
    }

    /**
     * The dialog is hidden before super.onDestroy(), so it is not left attached to a window that
     * is going away.
     */
    @Override
    protected void onDestroy() {
        progressHide();
        super.onDestroy();
    }

    /**
     * dlg is cleared only after dismiss() returns normally. If dismiss() throws, the reference is
     * kept.
     */
    public void progressHide() {
        if (dlg != null) {
            try {
                dlg.dismiss();
                dlg = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Dialog progressShow(int message) {
        return progressShow(getString(message == 0 ? R.string.loading : message));
    }

    /**
     * Returns null when the activity is finishing or destroyed. Otherwise it returns dlg, even if
     * show() threw. An existing dialog is reused and only its text changes. The cast assumes dlg
     * was created here as a LoadingDialog. Any other Dialog in dlg throws, and the exception is
     * caught and printed.
     */
    public Dialog progressShow(String text) {
        try {
            if (isFinishing()) {
                return null;
            }
            if (dlg == null) {
                dlg = new LoadingDialog(this, text);
            } else {
                ((LoadingDialog)dlg).setText(text);
            }
            if (!dlg.isShowing()) {
                dlg.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dlg;
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void runWithPermissions(final String permissions[], final int permissionsRequestCode, final Runnable action) {
        if (
            ensurePermissionsGranted(
                permissions,
                permissionsRequestCode,
                (requestCode, granted) -> {
                    if (isFinishing()) {
                        return;  // Do nothing
                    }
                    if (action != null) {
                        action.run();
                    }
                }
            ) &&
            action != null
        ) {
            action.run();
        }
    }

    private IPermissionListener permissionCallbacks;

    /**
     * This replaces any listener that was still waiting. Only the most recent request gets a
     * callback.
     */
    public void requestPermission(String permission, IPermissionListener requestResultListener) {
        permissionCallbacks = requestResultListener;
        ActivityCompat.requestPermissions(this, new String[] { permission }, 911);
    }

    /**
     * Returns true only when every permission is already granted. At the first missing one, it
     * stores the listener, requests the whole array and returns false.
     */
    private boolean ensurePermissionsGranted(String[] permissions, int permissionsRequestCode, IPermissionListener requestResultListener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCallbacks = requestResultListener;
                ActivityCompat.requestPermissions(this, permissions, permissionsRequestCode);
                return false;  // and wait for an approval
            }
        }
        return true;
    }

    /**
     * Only the first grant result is checked. An empty result counts as denied. The listener is
     * cleared after one delivery, so each request gets at most one callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (permissionCallbacks != null) {
                permissionCallbacks.onRequestPermissionResult(
                    requestCode,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                );
                permissionCallbacks = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is also true after destruction, not only while finishing. progressShow and the
     * permission callback use it to skip work on a dead activity.
     */
    @Override
    public boolean isFinishing() {
        return super.isFinishing() || isDestroyed();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }
}
