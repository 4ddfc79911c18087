/*
 * Contract for a rental-type field that displays a text value and hands the job of opening a
 * picker to a delegate.
 */
package ng.jiji.views.fields.rentaltype;

import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.IFieldViewPickerDelegate;

public interface IRentalTypeFieldView extends IFieldView {

    void setDelegate(IFieldViewPickerDelegate delegate);

    void showValue(String rentalType);

}
