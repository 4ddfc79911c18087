/*
 * Contract for a group of form fields that share a group-level error, validate together and report
 * readable values.
 */
package ng.jiji.fields.fields;

import java.util.List;

public interface IFieldsGroup {
    List<? extends BaseFormField<?>> getFields();

    CharSequence getError();
    void setError(String error);

    CharSequence findFirstValidationError();

    boolean validateGroup();

    String[] userReadableValues();

    boolean isNew();
    void setIsNew(boolean value);
}
