/*
 * Callback told of a focus gain or loss and the action that caused it.
 */
package ng.jiji.views.edittext;

public interface FocusHandler {
    void focusChanged(boolean hasFocus, FocusChangingAction action);
}
