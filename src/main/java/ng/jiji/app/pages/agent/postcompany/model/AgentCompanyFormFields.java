/*
 * Builds the fixed set of form field descriptions for an agent's company form. Each entry pairs a
 * field key with its label, hint and validators from CustomAttributesProvider. Text fields get
 * required, minimum-length and maximum-length checks, while the phone and email fields use their
 * own factory methods. A fresh array is built on every call.
 */
package ng.jiji.app.pages.agent.postcompany.model;

import java.util.Collections;

import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;

public class AgentCompanyFormFields {
  public static FieldParams[] getCompanyAttributes() {
    // One required validator instance is shared by every field that must be filled. The extra
    // phone number gets null instead of a validator list, so it is the only field without the
    // required check.
    ValidatorNew required = CustomAttributesProvider.createRequiredValidator();
    return new FieldParams[] {
        CustomAttributesProvider.strField("name", "Company name", "Company name", required,
            CustomAttributesProvider.createMinLengthValidator(5),
            CustomAttributesProvider.createMaxLengthValidator(200)),
        CustomAttributesProvider.strField("user_name", "First name", "First name", required,
            CustomAttributesProvider.createMinLengthValidator(3),
            CustomAttributesProvider.createMaxLengthValidator(200)),
        CustomAttributesProvider.strField("national_id", "National ID", "National ID", required,
            CustomAttributesProvider.createMinLengthValidator(3),
            CustomAttributesProvider.createMaxLengthValidator(50)),

        CustomAttributesProvider.createPhoneAttribute("phone", "Phone number (digits only)", "Phone number (digits only)",
            Collections.singletonList(required)),
        CustomAttributesProvider.createPhoneAttribute("phone_additional", "Extra phone number (digits only)", "Extra phone number (digits only)",
            null),
        CustomAttributesProvider.createEmailAttribute("email", required),

        CustomAttributesProvider.strField("region", "Region", "Region", required,
            CustomAttributesProvider.createMinLengthValidator(3),
            CustomAttributesProvider.createMaxLengthValidator(100)),
        CustomAttributesProvider.strField("address", "Address", "Address", required,
            CustomAttributesProvider.createMinLengthValidator(5),
            CustomAttributesProvider.createMaxLengthValidator(500))
    };
  }
}
