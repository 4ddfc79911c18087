package ng.jiji.views.edittext;

/**
 * An enumeration that lists reasons that can lead to change of focus.
 */

public enum FocusChangingAction {
    /**
     * Tells a FocusHandler why an edit's focus changed.
     */
    TAP_ON_INPUT,
    BACK_PRESSED,
    EXTERNAL_FOCUS_REQUEST,
    DONE_KEY_PRESSED
}
