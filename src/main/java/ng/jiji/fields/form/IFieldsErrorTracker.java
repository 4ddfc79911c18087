package ng.jiji.fields.form;

import java.util.Collection;
import java.util.List;

import ng.jiji.fields.fields.BaseFormField;

/**
 * Reports which fields of a form failed validation, locally (success true) or on the server, and
 * the server's errors for fields the form does not have.
 */
public interface IFieldsErrorTracker {

    void trackValidationErrors(String form, List<? extends BaseFormField<?>> fields, boolean success);

    void trackUnknownValidationErrorFields(String form, Collection<String> fieldNames);
}
