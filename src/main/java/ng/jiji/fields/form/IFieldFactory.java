package ng.jiji.fields.form;

import ng.jiji.fields.fields.BaseFormField;

/**
 * Makes the form field for one of a form's own field kinds.
 */
public interface IFieldFactory<FieldKind> {

    BaseFormField<?> createField(FieldKind field);
}
