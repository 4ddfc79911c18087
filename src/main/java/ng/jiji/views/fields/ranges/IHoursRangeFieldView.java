package ng.jiji.views.fields.ranges;

import ng.jiji.views.dialogs.monthyear.OnDateSetListener;
import ng.jiji.views.fields.IFieldView;

public interface IHoursRangeFieldView extends IFieldView {

    void setDelegate(IFieldRangePickerDelegate delegate);

    /**
     * -1 in hours or minutes leaves that end empty.
     */
    void showValue(int minHours, int minMinutes, int maxHours, int maxMinutes);

    /**
     * Shows a time picker at the given time; the listener gets hours (0..23) and minutes.
     */
    void openHoursPicker(int hours, int minutes, OnDateSetListener listener);

}
