package ng.jiji.views.fields.weekdays;

import ng.jiji.views.fields.IFieldView;

public interface IDaysOfWeekFieldView extends IFieldView {

    void setListener(IDaysOfWeekListener listener);

    /**
     * Seven flags, Monday first.
     */
    void showValue(boolean[] days);
}
