/*
 * Callback that receives the new Date when a date-time field's value changes.
 */
package ng.jiji.views.fields.time;

import java.util.Date;

public interface IDateTimeListener {

    void onDateTimeChanged(Date value);

}
