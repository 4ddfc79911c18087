/*
 * Checks a permission by name, or requests it with a listener callback.
 */
package ng.jiji.utils.permissions;

public interface IPermissionsDelegate {
    boolean hasPermission(String permission);
    void requestPermission(String permission, IPermissionListener listener);
}
