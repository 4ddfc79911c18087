/*
 * Builds the input field for each profile field type used by the auth forms, taking titles and
 * placeholders from string resources and attaching validators. Each case wraps a
 * CustomAttributesProvider attribute, keyed by the type's field name, in an InputStringField.
 * Every built field gets the required validator; the password also has a minimum length, and the
 * user-login field adds a pattern check. A type with no case yields null, so callers must handle
 * that.
 */
package ng.jiji.app.pages.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.form.IFieldFactory;

public class ProfileFieldsFactory implements IFieldFactory<ProfileFieldType> {
    /**
     * Used only to look up string resources for titles, tips and the login error text.
     */
    private final Context appContext;

    public ProfileFieldsFactory(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public BaseFormField<?> createField(ProfileFieldType field) {
        String fieldTitle;
        String fieldTip;
        switch (field) {
            case EMAIL:
                fieldTitle = appContext.getString(R.string.email_field_title);
                fieldTip = appContext.getString(R.string.email_field_placeholder);
                // The e-mail field uses the dedicated email attribute, with the placeholder string
                // as its tip and only the required validator added here.
                InputStringField<?> email_field = new InputStringField<>(
                        CustomAttributesProvider.createEmailAttribute(field.getFieldName(),
                                fieldTitle, fieldTip, CustomAttributesProvider.createRequiredValidator())
                );
                return email_field;
            case PASSWORD:
                fieldTitle = appContext.getString(R.string.password_field_title);
                // The password has no tip and must be present and at least six characters long, so
                // a five-character password fails the length check.
                InputStringField<?> password_field = new InputStringField<>(CustomAttributesProvider.strField(
                        field.getFieldName(),
                        fieldTitle,
                        CustomAttributesProvider.createRequiredValidator(),
                        CustomAttributesProvider.createMinLengthValidator(6))
                );
                return password_field;
            case FIRST_NAME:
                fieldTitle = appContext.getString(R.string.first_name_field_title);
                InputStringField<?> first_name_field = new InputStringField<>(CustomAttributesProvider.strField(
                        field.getFieldName(),
                        fieldTitle,
                        CustomAttributesProvider.createRequiredValidator())
                );
                return first_name_field;
            case LAST_NAME:
                fieldTitle = appContext.getString(R.string.last_name_field_title);
                InputStringField<?> last_name_field = new InputStringField<>(CustomAttributesProvider.strField(
                        field.getFieldName(),
                        fieldTitle,
                        CustomAttributesProvider.createRequiredValidator())
                );
                return last_name_field;
            case PHONE:
                fieldTitle = appContext.getString(R.string.phone_field_title);
                // The phone field has no separate placeholder, so its title doubles as the tip;
                // unlike the other cases, its validator is passed as a one-element list.
                fieldTip = fieldTitle;
                InputStringField<?> phone_field = new InputStringField<>(
                        CustomAttributesProvider.createPhoneAttribute(field.getFieldName(),
                                fieldTitle, fieldTip,
                                Collections.singletonList(CustomAttributesProvider.createRequiredValidator()))
                );
                return phone_field;
            case USER_LOGIN:
                fieldTitle = appContext.getString(R.string.user_login_title);
                fieldTip = appContext.getString(R.string.user_login_placeholder);
                // accepts either an e-mail address or a phone number matching the configured pattern
                return new InputStringField<>(
                                CustomAttributesProvider.createUserLoginAttribute(
                                        field.getFieldName(),
                                        fieldTitle, fieldTip, CustomAttributesProvider.createRequiredValidator()))
                        .withCustomValidator(new ValidatorNew.RegExpMulti(
                                        appContext.getString(R.string.user_login_error),
                                        new ArrayList<String>() {{
                                            add("^\\S+@\\S+\\.\\S+$");
                                            // The phone pattern is read from the config prefs when
                                            // the field is built, so a later config change only
                                            // affects fields created after it.
                                            add(JijiApp.app().getConfigProvider().getPrefs().getPhoneRegex());
                                        }}));
        }
        // Reached for any type without a case above, returning null instead of a field.
        return null;
    }
}
