/*
 * Receives multi-select picked integer values, identified by the field's index.
 */
package ng.jiji.fields.delegates;

import java.util.Set;

public interface IMultiSelectValuesPickerListener {

	void onMultiSelectValuesPicked(int fieldIndex, Set<Integer> values);
}
