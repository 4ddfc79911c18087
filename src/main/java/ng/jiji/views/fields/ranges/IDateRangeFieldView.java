package ng.jiji.views.fields.ranges;

import ng.jiji.views.fields.IFieldView;

public interface IDateRangeFieldView extends IFieldView {

    void setDelegate(IRangeViewDelegate delegate);

    /**
     * Months are zero-based; -1 means no value, year2 == -2 means "till now".
     */
    void showValue(int year1, int month1, int year2, int month2);

}
