/*
 * Builds and holds the company settings form: business name and domain, each paired with a status
 * attribute, a description, a delivery checkbox with fee and estimate, working hours and working
 * days. The constructor fixes the display order in allFields and marks fee and estimate as
 * delivery-dependent, so getFields can hide them while the checkbox itself stays visible. When the
 * delivery flag is on, two document-upload fields are inserted right after the name. Server errors
 * are offered to every field, delivery ones included, and only fields whose readValidationError
 * returns true come back.
 */
package ng.jiji.app.pages.settings.company_settings;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Flags;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.fields.AttachedDocumentField;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CheckBoxField;
import ng.jiji.fields.fields.DaysOfWeekField;
import ng.jiji.fields.fields.HoursRangeField;
import ng.jiji.fields.fields.InputNumberField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.InputStringWithStatusField;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.collections.Sets;

public class UserCompanySettingsForm {

    /**
     * All form fields in display order; also the list that server validation errors are matched
     * against.
     */
    private final List<BaseFormField<?>> allFields;
    /**
     * Fee and estimate fields, which getFields drops when called with false; membership is tested
     * with contains on this set.
     */
    private final Set<? extends BaseFormField<?>> deliveryFields;
    /**
     * Kept separately so getDeliveryEnabledField can return the checkbox without searching
     * allFields.
     */
    private final CheckBoxField deliveryEnabled;

    /**
     * The listener is attached to the delivery checkbox only, so the caller is notified when that
     * box is toggled.
     */
    UserCompanySettingsForm(CheckBoxField.ICheckBoxFieldListener deliveryListener) {
        InputStringWithStatusField companyName = new InputStringWithStatusField(
                createCompanyName(), createCompanyNameStatus()
        );
        InputStringWithStatusField companyDomain = new InputStringWithStatusField(
                createCompanyDomain(),
                createCompanyDomainStatus()
        );
        InputStringField companyAbout = new InputStringField(createCompanyAbout());
        HoursRangeField workingHours = new HoursRangeField(createWorkingHours());
        DaysOfWeekField workingDays = new DaysOfWeekField(createDaysOfWeek());
        deliveryEnabled = new CheckBoxField(
                createDeliveryEnabled(),
                deliveryListener
        );
        // Currency abbreviation and symbol are read from app prefs once, at construction, and the
        // value listener does nothing, so fee edits trigger no action here.
        final PriceField deliveryFee = new PriceField(
                createDeliveryFee(),
                JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr(),
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                value -> {}
        );
        deliveryFee.setFallbackPriceType(new FieldValue(0, "Amount"));
        InputNumberField deliveryEstimate = new InputNumberField(
                createDeliveryEstimates(), null
        );
        // Base display order: name, domain, about, delivery checkbox, fee, estimate, hours, days.
        allFields = Lists.newArrayList(companyName, companyDomain, companyAbout,
                deliveryEnabled, deliveryFee, deliveryEstimate, workingHours, workingDays);
        deliveryFields = Sets.newHashSet(deliveryFee, deliveryEstimate);
        // Inserting pin at index 1 and then registration at index 1 pushes pin to index 2, giving
        // name, registration, pin, domain and so on; reversing the two inserts would swap the
        // documents. Neither document is in deliveryFields, so getFields(false) still shows them.
        if (Flags.isDeliveryEnabled()) {
            AttachedDocumentField regNumber = new AttachedDocumentField(createRegNumberField());
            AttachedDocumentField pinNumber = new AttachedDocumentField(createPinNumberField());
            allFields.add(1, pinNumber);
            allFields.add(1, regNumber);
        }
    }

    CheckBoxField getDeliveryEnabledField() {
        return deliveryEnabled;
    }

    /**
     * Builds a new stream on each call, because a Stream can be consumed only once.
     */
    Stream<? extends BaseFormField<?>> getDeliveryDependentFields() {
        return Stream.of(deliveryFields);
    }

    /**
     * With false, fee and estimate are filtered out but the checkbox and any document fields
     * remain; with true, every field in allFields is returned in order.
     */
    Stream<? extends BaseFormField<?>> getFields(boolean withDelivery) {
        Stream<BaseFormField<?>> stream = Stream.of(allFields);
        if (!withDelivery) {
            stream = stream.filter(bf -> !deliveryFields.contains(bf));
        }
        return stream;
    }

    /**
     * Each field in allFields is offered the whole errors map and kept if readValidationError
     * returns true, so the result keeps display order and includes delivery fields even when they
     * are hidden.
     */
    List<? extends BaseFormField<?>> setRemoteValidationErrors(Map<String, String> errors) {
        return Stream.of(allFields)
                .filter(field -> field.readValidationError(errors))
                .toList();
    }


    /**
     * Attribute names passed to the field factories below.
     */
    private static final class Param {
        static final String COMPANY_NAME = "name";
        static final String COMPANY_ABOUT = "company_description";
        static final String COMPANY_SLUG = "slug";
        static final String COMPANY_STATUS = "company_status";
        static final String COMPANY_DOMAIN_STATUS = "domain_status";
        static final String DELIVERY_ESTIMATE = "delivery_estimation";
        static final String DELIVERY_FEE = "delivery_fee";
        static final String DELIVERY_REGION_AVAILABLE = "delivery_region";
        static final String WORKING_TIME = "working_time";
        static final String WORKING_DAYS = "working_days";
    }

    //region REG NUMBER
    private IFieldParams createRegNumberField() {
        // Named registration_number, the exact string the page's chooseFile compares against to
        // pick its request code; the two captions, one for the uploaded state and one prompting to
        // attach, carry HTML break and small tags.
        return CustomAttributesProvider.attachedDocumentFile("registration_number",
                "Registration number is uploaded\n<br><small>(needed for delivery)</small>",
                "Attach Registration number\n<br><small>(needed for delivery)</small>",
                null,
                null
        );
    }
    //endregion
    //region PIN NUMBER
    private IFieldParams createPinNumberField() {
        // Not named registration_number, so the page routes this field, like any other document
        // field, to the PIN request code.
        return CustomAttributesProvider.attachedDocumentFile("pin_number",
                "Pin number is uploaded\n<br><small>(needed for delivery)</small>",
                "Attach Pin number\n<br><small>(needed for delivery)</small>",
                null,
                null
        );
    }
    //endregion
    //region FORM PARAMS MAP

    private static FieldParams createCompanyNameStatus() {
        // Status attribute paired with the name input in InputStringWithStatusField; only its name
        // is set and the other five params are null.
        return new AttributeFieldParams(Param.COMPANY_STATUS, null, null, null, null, null);
    }

    private static FieldParams createCompanyName() {
        // Business name is required and must be 3 to 100 characters; for example, a two-letter
        // name fails the minimum.
        return CustomAttributesProvider.strFieldWithStatus(Param.COMPANY_NAME, "Business name", "Business name",
                CustomAttributesProvider.createRequiredValidator(),
                CustomAttributesProvider.createMinLengthValidator(3),
                CustomAttributesProvider.createMaxLengthValidator(100)
        );
    }

    private static FieldParams createCompanyDomainStatus() {
        return new AttributeFieldParams(Param.COMPANY_DOMAIN_STATUS, null, null, null, null, null);
    }

    private static FieldParams createCompanyDomain() {
        // Domain has no required validator, only a 5 to 20 character range; its hint embeds
        // ApiPrefs.ROOT_DOMAIN followed by /shop/.
        return CustomAttributesProvider.strFieldWithStatus(Param.COMPANY_SLUG, "Company domain",
                "Create your own domain on Jiji\ne.g. " + ApiPrefs.ROOT_DOMAIN + "/shop/(your_company_domain)",
                CustomAttributesProvider.createMinLengthValidator(5),
                CustomAttributesProvider.createMaxLengthValidator(20)
        );
    }

    private static FieldParams createCompanyAbout() {
        // Multi-line description limited to 10 to 1000 characters, with no required validator.
        return CustomAttributesProvider.textAreaField(Param.COMPANY_ABOUT, "About company", "About company",
                CustomAttributesProvider.createMinLengthValidator(10),
                CustomAttributesProvider.createMaxLengthValidator(1000)
        );
    }

    private static FieldParams createDeliveryEnabled() {
        return CustomAttributesProvider.checkbox(Param.DELIVERY_REGION_AVAILABLE, "Delivery within seller's region available",
                "Delivery within seller's region available");
    }

    private static FieldParams createDeliveryFee() {
        // Fee is required, yet getFields(false) leaves it out; it still stays in allFields for
        // error matching.
        return CustomAttributesProvider.priceAmountField(Param.DELIVERY_FEE,
                "Delivery Fee", "Delivery Fee",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                CustomAttributesProvider.createRequiredValidator()
        );
    }

    private static FieldParams createDeliveryEstimates() {
        // Integer input with "days" passed as its final argument.
        return CustomAttributesProvider.intField(Param.DELIVERY_ESTIMATE,
                "Delivery estimates", "Delivery estimates", "days");
    }

    private static FieldParams createWorkingHours() {
        return CustomAttributesProvider.hoursRange(Param.WORKING_TIME, "Working hours", "Working hours");
    }

    private static FieldParams createDaysOfWeek() {
        return CustomAttributesProvider.daysOfWeek(Param.WORKING_DAYS, "Working days", "Working days");
    }

    //endregion

}
