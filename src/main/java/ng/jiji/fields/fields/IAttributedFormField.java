/*
 * Form field contract that adds field parameters, a field type, error lookup from a keyed map and
 * showing an error.
 */
package ng.jiji.fields.fields;

import java.util.Map;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;

public interface IAttributedFormField extends IFormField {

    IFieldParams getAttribute();

    FieldType getType();

    /**
     * Returns true when an error for this field was found in the map.
     */
    boolean readValidationError(Map<String, ? extends CharSequence> errors);

    void showFieldError(CharSequence error);
}
