/*
 * Receives the single value picked for the field at the given index.
 */
package ng.jiji.fields.delegates;

import ng.jiji.bl_entities.fields.IFieldValue;

public interface ISelectPickerListener {
    void onSelectValuePicked(int fieldIndex, IFieldValue value);
}
