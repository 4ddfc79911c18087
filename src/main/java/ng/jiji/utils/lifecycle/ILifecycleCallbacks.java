package ng.jiji.utils.lifecycle;

/**
 * Application-level transitions reported by LifecycleManager.
 */
public interface ILifecycleCallbacks {

    /** The last started activity stopped. */
    void onApplicationEnterBackground();

    /** The first activity started while the application was in the background. */
    void onApplicationBecomeActive();
}
