/*
 * Contract for a loadable field that shows a selected value as text and opens a picker through a
 * delegate.
 */
package ng.jiji.views.fields.select.singleselect;

import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.select.ILoadableFieldView;

public interface ISelectPickerFieldView extends ILoadableFieldView {

    void showValue(String value);

    void setDelegate(IFieldViewPickerDelegate delegate);

}
