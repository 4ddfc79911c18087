package ng.jiji.fluentsnackbar;

/**
 * A screen that wants instant messages raised above its own bottom controls.
 */
public interface ISnackbarDelegate {

    int getSnackbarBottomOffset();
}
