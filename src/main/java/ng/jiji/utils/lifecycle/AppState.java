package ng.jiji.utils.lifecycle;

/**
 * Whether the application has a started (visible) activity.
 */
public enum AppState {
    /** Not created yet, or terminated. */
    NOT_RUNNING,
    /** Created, with no started activity. */
    BACKGROUND,
    /** At least one activity is started. */
    FOREGROUND
}
