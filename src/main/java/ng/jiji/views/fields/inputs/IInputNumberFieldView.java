package ng.jiji.views.fields.inputs;

import ng.jiji.views.fields.IFieldView;

public interface IInputNumberFieldView extends IFieldView {

    void setListener(IUserInputListener<String> listener);

    void showValue(String value);

    void setAllowFloatingPoint(boolean allow);
}
