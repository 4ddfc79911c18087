/*
 * Builds field descriptors (FieldParams) and their validators for forms. Some descriptors are
 * fixed, such as category, region, photos, title, description and phone; others come from generic
 * builders for text, email, number, price, file, checkbox and similar inputs. Each builder passes
 * an input type string and a data type string to AttributeFieldParams. The view factories in this
 * package switch on those same strings to pick a widget, so changing a string here changes the
 * widget shown. The phone and email builders put their pattern validator at the front of the list,
 * ahead of any validators the caller supplies.
 */
package ng.jiji.app.fields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ng.jiji.app.JijiApp;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;

public class CustomAttributesProvider {

    public static final String EMAIL_REGEX = "^\\S+@\\S+\\.\\S+$";

    public static FieldParams createCategory() {
        // Collections.singletonList returns an immutable list, so nothing can be appended to this
        // validator list afterwards.
        List<ValidatorNew> validationList = Collections.singletonList(createRequiredValidator());

        // The input type category makes DefaultFieldViewFactory show the generic select view.
        return new AttributeFieldParams(-1, -1,
                "category_id",
                "int",
                "Category",
                "category",
                "Choose category",
                null,
                validationList,
                null,
                null,
                null);
    }

    public static FieldParams createRegion() {
        List<ValidatorNew> validationList = Collections.singletonList(createRequiredValidator());

        // The input type region also maps to the generic select view.
        return new AttributeFieldParams(-1, -1,
                "region_id",
                "int",
                "Region",
                "region",
                "Choose region",
                null,
                validationList,
                null,
                null,
                null);
    }

    /**
     * Has no validators, only two HTML-marked notes; the input type images maps to
     * FieldUploadImagesView.
     */
    public static FieldParams createImages() {
        List<String> notes = Arrays.asList(
                "Supported formats are <b>.jpg</b>, <b>.gif</b> and <b>.png</b>",
                "Each picture must not exceed <b>5 Mb</b>"
        );

        return new AttributeFieldParams(-1, -1,
                "image",
                "image",
                "Photos",
                "images",
                null,
                null,
                null,
                null,
                notes,
                null);
    }


    /**
     * Carries the same required validator as an editable title, but readOnly() marks the
     * descriptor as not editable.
     */
    public static FieldParams createReadOnlyTitle() {
        List<ValidatorNew> validationList = Collections.singletonList(createRequiredValidator());

        return new AttributeFieldParams(-1, -1,
                "title",
                "str",
                "Title",
                "title",
                "Please write a clear title for your item",
                null,
                validationList,
                null,
                null,
                null)
                .readOnly();
    }

    public static FieldParams createReadOnlyDescription() {
        List<ValidatorNew> validationList = Collections.singletonList(createRequiredValidator());

        return new AttributeFieldParams(-1, -1,
                "description",
                "str",
                "Description",
                "description",
                "Please provide a detailed description. " +
                        "You can mention as many details as possible. " +
                        "It will make your ad more attractive for buyers.",
                null,
                validationList,
                null,
                null,
                null)
                .readOnly();
    }

    /**
     * Has input type input and data type bool, so the view factory chooses a checkbox; it has no
     * validators, so leaving it unticked is allowed.
     */
    public static FieldParams createIsPublicCV() {
        return new AttributeFieldParams(-1, -1,
                "is_public_cv",
                "bool",
                "I agree to post my CV on Jiji",
                "input",
                "I agree to post my CV on Jiji",
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * A read-only text input with no validators at all.
     */
    public static FieldParams createReadOnlyUserName() {
        return new AttributeFieldParams(-1, -1,
                "user_name",
                "str",
                "Name",
                "input",
                "Name",
                null,
                null,
                null,
                null,
                null)
                .readOnly();
    }

    public static FieldParams createPhoneNumber(boolean readOnly) {
        // createPhoneAttribute always adds the phone pattern validator. Only the editable variant
        // also passes a required validator, so its list is pattern plus required.
        FieldParams param = createPhoneAttribute(
                "phone",
                readOnly ? "Phone number" : "Phone number (digits only)",
                "Phone number",
                readOnly ? null : Collections.singletonList(createRequiredValidator())
        );
        if (readOnly) {
            // The read-only variant clears the list returned by getValidationList, which held the
            // pattern validator, and only then marks the descriptor read-only.
            param.getValidationList().clear();
            return param.readOnly();
        }
        return param;
    }

    public static ValidatorNew phonePatternValidator() {
        // The regex is read from the app's config prefs at call time, so each new descriptor uses
        // whatever pattern the prefs hold at that moment.
        String regex = JijiApp.app().getConfigProvider().getPrefs().getPhoneRegex();
        return new ValidatorNew.RegExp("Wrong number format. Please enter only digits: 0XXXXXXXXXX", regex);
    }

    public static FieldParams createPhoneAttribute(String name, List<ValidatorNew> validatorList) {
        // Uses the digits-only text as both the title and the hint.
        return createPhoneAttribute(name, "Phone number (digits only)", "Phone number (digits only)", validatorList);
    }

    public static FieldParams createPhoneAttribute(String name, String title, String hint, 
                                                   List<ValidatorNew> validatorList) {
        // Sized for the pattern validator plus the caller's validators; for example, two
        // validators give capacity 3, and a null list gives 1.
        List<ValidatorNew> validationList = new ArrayList<>(validatorList != null ? 1 + validatorList.size() : 1);
        // check phone pattern first
        validationList.add(CustomAttributesProvider.phonePatternValidator());
        if (validatorList != null && validatorList.size() > 0) {
            validationList.addAll(validatorList);
        }
        
        // The data type str_phone under input type input is what selects the phone view.
        return new AttributeFieldParams(name, title, hint, "input", "str_phone", validationList);
    }

    private static ValidatorNew emailPatternValidator() {
        return new ValidatorNew.RegExp(
                "Hm, it doesn't look like e-mail. E-mail must contain @",
                EMAIL_REGEX);
    }

    public static FieldParams createEmailAttribute(String name, ValidatorNew... validators) {
        // Supplies the default title E-mail and an example address as the hint.
        return createEmailAttribute(name, "E-mail", "email@example.com", validators);
    }

    public static FieldParams createEmailAttribute(String name, String title, String hint, ValidatorNew... validators) {
        // Same layout as the phone builder: the capacity counts the email pattern plus the
        // varargs, and a null array adds nothing after the pattern.
        List<ValidatorNew> validationList = new ArrayList<>(validators != null ? 1 + validators.length : 1);
        // check email pattern first
        validationList.add(CustomAttributesProvider.emailPatternValidator());
        if (validators != null && validators.length > 0) {
            validationList.addAll(Arrays.asList(validators));
        }
        return new AttributeFieldParams(name, title, hint, "input", "str_email", validationList);
    }

    public static FieldParams createUserLoginAttribute(String name,
                                                       String title,
                                                       String hint,
                                                       ValidatorNew... validators){
        // Adds no pattern validator. Arrays.asList wraps the varargs array itself, so the
        // resulting list is fixed-size.
        return new AttributeFieldParams(name, title, hint, "input", "str", Arrays.asList(validators));
    }

    public static FieldParams strField(String name, String title, ValidatorNew... validators) {
        // Reuses the title as the hint.
        return strField(name, title, title, validators);
    }

    public static FieldParams strField(String name, String title, String hint, ValidatorNew... validators) {
        // The null sits in the default-value slot, the same slot where intField passes its
        // defaultValue.
        return new AttributeFieldParams(name, title, hint, null, "input", "str", validators);
    }

    public static FieldParams strFieldWithStatus(String name, String title, String hint, ValidatorNew... validators) {
        // The input type input_status selects a text input that has a status indicator.
        return new AttributeFieldParams(name, title, hint, null, "input_status", "str", validators);
    }

    public static FieldParams textAreaField(String name, String title, String hint, ValidatorNew... validators) {
        // The input type textarea selects the multiline text input.
        return new AttributeFieldParams(name, title, hint, null, "textarea", "str", validators);
    }

    /**
     * Unlike the varargs builders, this one takes its validators as a List and also accepts notes;
     * the input type document selects the document view.
     */
    public static FieldParams attachedDocumentFile(String name, 
                                                   String title, String hint, 
                                                   List<ValidatorNew> validators, List<String> notes) {
        return new AttributeFieldParams(0, 0,
                name,
                "str",
                title,
                "document",
                hint,
                null,
                validators,
                null,
                notes,
                null);
    }

    public static FieldParams attachedFile(String name, String title, String hint, ValidatorNew... validators) {
        return new AttributeFieldParams(name, title, hint, null, "file", "str", validators);
    }

    public static FieldParams checkbox(String name, String title, String hint, ValidatorNew... validators) {
        // Uses input type input with data type bool, which the view factory turns into a checkbox.
        return new AttributeFieldParams(name, title, hint, null, "input", "bool", validators);
    }

    public static FieldParams intField(String name, String title, String hint, String defaultValue, 
                                       ValidatorNew... validators) {
        return new AttributeFieldParams(name, title, hint, defaultValue, "input", "int", validators);
    }

    public static FieldParams priceAmountField(String name, String title, String hint, String defaultValue,
                                               ValidatorNew... validators) {
        // The input type price makes DefaultFormFieldFactory merge this attribute into its single
        // shared PriceField.
        return new AttributeFieldParams(name, title, hint, defaultValue, "price", "int", validators);
    }

    public static FieldParams hoursRange(String name, String title, String hint, ValidatorNew... validators) {
        return new AttributeFieldParams(name, title, hint, null, "hours_range", "str", validators);
    }

    public static FieldParams daysOfWeek(String name, String title, String hint, ValidatorNew... validators) {
        // The data type is int even though the value is a set of weekdays.
        return new AttributeFieldParams(name, title, hint, null, "days_of_week", "int", validators);
    }

    public static FieldParams label(String name) {
        // Has no title, hint, default or validators; the input type label gives a label view.
        return new AttributeFieldParams(name, null, null, null, "label", "str");
    }

    public static ValidatorNew createMinLengthValidator(int length) {
        // Locale.US keeps the %d digits in Western form whatever the device locale; for example, 3
        // gives "at least 3 characters long".
        return new ValidatorNew.Min(
                String.format(Locale.US, "This field should be at least %d characters long", length),
                length
        );
    }

    public static ValidatorNew createMaxLengthValidator(int length) {
        return new ValidatorNew.Max(
                String.format(Locale.US, "This field should be at most %d characters long", length),
                length
        );
    }

    public static ValidatorNew createRequiredValidator() {
        return new ValidatorNew.Required("This field is required");
    }

    public static ValidatorNew createRequiredValidator(String message) {
        return new ValidatorNew.Required(message);
    }

    public static ValidatorNew createMaxValidator(int length, String message) {
        // Takes the message second, while the ValidatorNew.Max constructor takes it first.
        return new ValidatorNew.Max(message, length);
    }

    public static ValidatorNew createRegexpValidator(String regexp, String message) {
        // Same argument swap as above: the regexp comes first here but second in the RegExp
        // constructor.
        return new ValidatorNew.RegExp(message, regexp);
    }
}
