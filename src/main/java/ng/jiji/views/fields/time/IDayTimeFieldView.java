/*
 * Contract for a field view that displays a Date with a fromUser flag and notifies an
 * IDateTimeListener.
 */
package ng.jiji.views.fields.time;

import java.util.Date;

import ng.jiji.views.fields.IFieldView;

public interface IDayTimeFieldView extends IFieldView {

    void showValue(Date value, boolean fromUser);
    void setListener(IDateTimeListener listener);

}
