package ng.jiji.views.fields.inputs;

import ng.jiji.views.fields.IFieldView;

public interface IInputFieldView extends IFieldView {

    void setListener(IUserInputListener<String> listener);

    void showValue(String value);

    /**
     * Shows how the typed length stands against the bounds (max is Integer.MAX_VALUE when
     * unbounded).
     */
    void showProgress(int minLength, int maxLength, String value);
}
