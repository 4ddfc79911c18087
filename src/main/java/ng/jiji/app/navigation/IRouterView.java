package ng.jiji.app.navigation;

/**
 * The screen the router drives, beyond its navigation callbacks.
 */
public interface IRouterView {

    void onBackPressed();

    void showInstantMessage(int duration, int resId, Object... args);
}
