package ng.jiji.views.fields.ranges;

/**
 * Handles taps on a date range view: opening the start or end picker, and the "till now" box.
 */
public interface IRangeViewDelegate {

    void openPicker(boolean isFrom);

    void tillNowChecked(boolean checked);

}
