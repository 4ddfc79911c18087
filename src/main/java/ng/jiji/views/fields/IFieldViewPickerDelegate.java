/*
 * Single-method callback asked to open a picker.
 */
package ng.jiji.views.fields;

public interface IFieldViewPickerDelegate {

    void openPicker();
}
