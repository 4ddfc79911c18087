package ng.jiji.fields.delegates;

import ng.jiji.fields.fields.BaseFormField;

/**
 * A form field picker delegate: an object that opens a value picker (a select picker) for the given field.
 */
public interface IFormFieldPickerDelegate {

	/**
	 * Accepts a field of any value type through the wildcard.
	 */
	void openFieldValuePicker(BaseFormField<?> forField);
}
