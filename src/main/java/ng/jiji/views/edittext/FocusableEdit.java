package ng.jiji.views.edittext;

/**
 * An edit text that reports its focus changes, with their cause, to one handler.
 */
public interface FocusableEdit {

    void setFocusListener(FocusHandler listener);

}
