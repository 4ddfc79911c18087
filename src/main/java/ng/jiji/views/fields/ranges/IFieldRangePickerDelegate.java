package ng.jiji.views.fields.ranges;

/**
 * Opens the pickers of the two ends of a range.
 */
public interface IFieldRangePickerDelegate {

    void openMinValuePicker();

    void openMaxValuePicker();

}
