package ng.jiji.fields.delegates;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;

/**
 * Parent field's value changed event callback. Used to detect when parent's field value changed to implement parental
 * field's values updated.
 */
public interface IParentFieldValueChangedListener {
	/**
	 * params identifies the parent field; fieldValue is the value it changed to.
	 */
	void onParentFieldValueChanged(IFieldParams params, IFieldValue fieldValue);
}
