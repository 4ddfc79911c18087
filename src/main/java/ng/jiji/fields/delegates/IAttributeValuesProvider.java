package ng.jiji.fields.delegates;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

/**
 * Supplier of attribute's possible values (entity that can load a list of attribute values)
 */
public interface IAttributeValuesProvider {

	/**
	 * Delivers the loaded values for the given field through callback rather than returning them.
	 */
	void getFieldValues(IFieldParams fieldParams, IBaseRequestCallback<List<? extends IFieldValue>> callback);
}
