package ng.jiji.views.fields.checkboxes;

import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.OnValueChangedListener;

public interface ICheckboxFieldView extends IFieldView {

    void setListener(OnValueChangedListener<Boolean> listener);

    void showValue(boolean value);

}
