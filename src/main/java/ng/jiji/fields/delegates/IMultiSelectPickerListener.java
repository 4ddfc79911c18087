/*
 * Receives the integer values picked in a multi-select picker for a field.
 */
package ng.jiji.fields.delegates;

import java.util.Set;

import ng.jiji.bl_entities.fields.IFieldParams;

public interface IMultiSelectPickerListener {

    void onMultiSelectValuesPicked(IFieldParams fieldParams, Set<Integer> values);
}
