/*
 * Exposes a field's current value and accepts a listener for its changes.
 */
package ng.jiji.fields.delegates;

import ng.jiji.bl_entities.fields.IFieldValue;

public interface IParentFormField {
	void setOnValueChangedListener(IParentFieldValueChangedListener listener);
	IFieldValue getValue();
}
