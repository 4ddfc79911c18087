package ng.jiji.views.fields.inputs;

public interface IInputStringWithStatusFieldView extends IInputFieldView {

    /**
     * Null or empty hides the status line.
     */
    void showStatus(CharSequence status);
}
