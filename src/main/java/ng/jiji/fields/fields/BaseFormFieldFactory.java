/*
 * Builds a BaseFormField subclass for an attribute by switching on its input type and, for
 * "input", on its data type, wiring each field with the picker delegate, values provider,
 * parent-change listener and region or category provider held in the protected fields. Subclasses
 * fill those fields and supply default values, child attributes for groups, country geo data and
 * the time zone through the abstract methods. singletonFieldConstructor gets first chance at every
 * attribute, and unknownFieldHandler or UnknownFormField takes input types the switch does not
 * know. The static helpers build a single field with explicitly passed collaborators.
 */
package ng.jiji.fields.fields;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.fields.delegates.IAttributeValuesProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IParentFieldValueChangedListener;
import ng.jiji.regions.providers.IRegionProvider;
import ng.jiji.utils.location.CountryGeoData;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

public abstract class BaseFormFieldFactory implements IFormFieldFactory {

    /**
     * None of these collaborators is assigned in this class; each may be null and is handed to
     * fields as is.
     */
    protected IFormFieldPickerDelegate pickerDelegate;

    protected IAttributeValuesProvider attributeValuesProvider;

    /**
     * When null, select, radio and checkbox fields are built without a parent-change listener.
     */
    protected IParentFieldValueChangedListener parentAttrValueChangedListener;

    protected ICategoryProvider categoryProvider;

    protected IRegionProvider regionProvider;

    /**
     * Override hook: a non-null result replaces standard construction for any input type, a null
     * result falls through to the switch.
     */
    protected IFormFieldFactory singletonFieldConstructor;
    /**
     * Consulted only for input types the switch does not handle.
     */
    protected IFormFieldFactory unknownFieldHandler;

    @Override
    public BaseFormField<?> createFormField(IFieldParams parameters) {
        BaseFormField<?> customField;

        if (singletonFieldConstructor != null) {
            customField = singletonFieldConstructor.createFormField(parameters);
            if (customField != null) return customField;
        }

        // The string switch throws NullPointerException if the input type is null.
        switch (parameters.getInputType()) {
            case "multi_select":
                return createDynamicMultiSelectField(
                        parameters,
                        parameters.getValueList(),
                        attributeValuesProvider,
                        pickerDelegate
                );

            case "single_select":
            case "single_select_extend":
                // Without a values provider the field can only offer the attribute's own value
                // list; with one, a dynamic select is built that also reports changes to the
                // parent listener.
                return (attributeValuesProvider == null)
                        ? createSelectFieldWithStaticValues(parameters, parameters.getValueList(), pickerDelegate)
                        : createDynamicSelectField(
                            parameters,
                            parameters.getValueList(),
                            attributeValuesProvider,
                            pickerDelegate,
                            parentAttrValueChangedListener
                );
            case "input":
                return createInputField(parameters);
            case "address":
                return new AddressField(parameters, getCountryGeoData());
            case "region":
                return createRegionField(parameters, regionProvider, pickerDelegate);
            case "category":
                return createCategoryField(parameters, categoryProvider, pickerDelegate);

            case "textarea":
            case "title":
            case "description":
                // Long-text types all become plain string inputs seeded with the subclass default.
                return new InputStringField<>(parameters, getDefaultValue(parameters));

            case "file":
                AttachedFileField fileField = new AttachedFileField(parameters);
                fileField.setPickerDelegate(pickerDelegate);
                return fileField;

            case "document":
                AttachedDocumentField documentField = new AttachedDocumentField(parameters);
                documentField.setPickerDelegate(pickerDelegate);
                return documentField;

            case "group":
                // Child attributes come from the subclass; the factory itself is passed to
                // MultiGroupField so children are built by the same rules.
                List<? extends IFieldParams> params = getChildAttributes(parameters);

                // A group without children yields null, so callers of createFormField must handle
                // null here.
                if (params == null) return null;

                return new MultiGroupField(parameters, params, this, pickerDelegate);

            case "radio":
                return createRadioGroupField(
                        parameters,
                        parameters.getValueList(),
                        attributeValuesProvider,
                        parentAttrValueChangedListener
                );

            case "input_extend":
                // Case-insensitive, so "TRUE" checks the box, unlike the boolean input branch
                // which needs an exact "true".
                boolean argChecked = "true".equalsIgnoreCase(getDefaultValue(parameters));
                CheckBoxField checkBox = new CheckBoxField(parameters, argChecked);
                if (parentAttrValueChangedListener != null) {
                    // A checked box is reported to the parent as FieldValue(1, "true"), an
                    // unchecked one as null.
                    checkBox.setListener((field, value) -> parentAttrValueChangedListener
                            .onParentFieldValueChanged(field.getAttribute(), value ? new FieldValue(1,"true") : null));
                }
                return checkBox;

            case "date_range":
                return new DateRangeField(parameters, pickerDelegate);

            default:
                if (singletonFieldConstructor != null) {
                    customField = singletonFieldConstructor.createFormField(parameters);
                    if (customField != null) return customField;
                }
                // A null here arises only if unknownFieldHandler itself returns null.
                return (unknownFieldHandler != null)
                        ? unknownFieldHandler.createFormField(parameters)
                        : new UnknownFormField(parameters);
        }
    }

    private BaseFormField<?> createInputField(IFieldParams parameters) {
        BaseFormField<?> field;

        // Like the input-type switch, a null data type throws NullPointerException.
        switch (parameters.getDataType()) {
            case "boolean":
            case "bool":
                String defaultStringValue = getDefaultValue(parameters);
                // Exact, case-sensitive match; a null default leaves the box unchecked.
                boolean argChecked = "true".equals(defaultStringValue);
                CheckBoxField checkBox = new CheckBoxField(parameters, argChecked);
                field = checkBox;
                break;

            case "date_time":
                // Date-time fields use the subclass's country time zone.
                field = new DayTimeField(parameters, getCountryTimeZone());
                break;

            case "str_email":
            case "str_phone":
            case "str":
                field = new InputStringField<>(parameters, getDefaultValue(parameters));
                break;

            case "geo_coordinates":
                // Uses the same country geo data as the address field.
                field = new MapLocationField(parameters, getCountryGeoData());

                break;

            case "int":
            case "integer":
            case "real":
            case "double":
            case "float":
                String strVal = getDefaultValue(parameters);
                Number val = null;
                if (strVal != null)
                    try {
                        // US format means a comma groups and a dot is decimal: "1,234.5" parses to
                        // a Double 1234.5 and "42" to a Long 42. Parsing stops at the first
                        // unusable character, so "12abc" gives 12.
                        val = NumberFormat.getInstance(Locale.US).parse(strVal);
                    } catch (Exception e) {
                        // Unparseable text is only logged; val stays null and the field is created
                        // without a default.
                        e.printStackTrace();
                    }
                field = new InputNumberField(parameters, val);
                break;

            default:
                // Unrecognised data types fall back to a string input.
                field = new InputStringField<>(parameters, getDefaultValue(parameters));
        }
        return field;
    }

    protected abstract String getCountryTimeZone();

    /**
     *
     * @param parameters attribute for which we go find child attributes
     *
     * @return the list of attributes that we found in the parameters, based on implementation of a child class.
     */
    protected abstract List<? extends IFieldParams> getChildAttributes(IFieldParams parameters);

    protected abstract CountryGeoData getCountryGeoData();

    /**
     * May return null; every caller here tolerates null, either by a null check or by calling
     * equals on the literal "true".
     */
    protected abstract String getDefaultValue(IFieldParams parameter);

    public static CategoryField createCategoryField(
            IFieldParams params,
            ICategoryProvider categoryProvider,
            IFormFieldPickerDelegate pickerDelegate
    ) {
        CategoryField field =  new CategoryField(params);
        field.setProvider(categoryProvider);
        field.setPickerDelegate(pickerDelegate);
        return field;
    }

    public static RegionField createRegionField(
            IFieldParams params,
            IRegionProvider regionProvider,
            IFormFieldPickerDelegate pickerDelegate
    ) {
        RegionField field =  new RegionField(params);
        field.setProvider(regionProvider);
        field.setPickerDelegate(pickerDelegate);
        return field;
    }

    /**
     * The attribute's value list serves as the initial choices, while the provider can load others
     * through the picker.
     */
    protected static BaseFormField<?> createDynamicMultiSelectField(IFieldParams params, List<? extends IFieldValue> values, IAttributeValuesProvider attributeValuesProvider, IFormFieldPickerDelegate pickerDelegate) {
        MultiSelectField field = new MultiSelectField(params);
        field.setPickerDelegate(pickerDelegate);
        field.setValuesProvider(attributeValuesProvider);
        field.setPossibleValues(values);
        return field;
    }

    public static SelectField createDynamicSelectField(
            IFieldParams params,
            List<? extends IFieldValue> values,
            IAttributeValuesProvider attributeValuesProvider,
            IFormFieldPickerDelegate pickerDelegate,
            IParentFieldValueChangedListener parentAttrValueChangedListener
    ) {
        SelectField field = new SelectField(params);

        // Possible values are set before the provider, delegate and listener.
        field.setPossibleValues(values);
        field.setValuesProvider(attributeValuesProvider);
        field.setPickerDelegate(pickerDelegate);
        if (parentAttrValueChangedListener != null) {
            field.setOnValueChangedListener(parentAttrValueChangedListener);
        }
        return field;
    }


    public static RadioGroupField createRadioGroupField(
            IFieldParams params,
            List<? extends IFieldValue> parentValues,
            IAttributeValuesProvider attributeValuesProvider,
            IParentFieldValueChangedListener parentAttrValueChangedListener
    ) {
        RadioGroupField field = new RadioGroupField(params);

        field.setPossibleValues(parentValues);
        field.setValuesProvider(attributeValuesProvider);
        if (parentAttrValueChangedListener != null) {
            field.setOnValueChangedListener(parentAttrValueChangedListener);
        }
        return field;
    }

    public static BaseFormField<?> createRadioFieldWithStaticValues(IFieldParams params, List<? extends IFieldValue> possibleValues) {
        // Built through the raw type, which is why setPossibleValues needs an unchecked cast.
        BaseFormField<?> field = new BaseRadioGroupField(params);
        //noinspection unchecked
        ((BaseRadioGroupField) field).setPossibleValues(possibleValues);
        return field;
    }

    public static StaticSelectField<? extends ISelectPickerFieldView> createSelectFieldWithStaticValues(IFieldParams params, List<? extends IFieldValue> parentValues, IFormFieldPickerDelegate pickerDelegate) {
        // Raw type here as well, so the generic view bound is not checked.
        StaticSelectField field = new StaticSelectField<>(params);
        field.setPossibleValues(parentValues);
        field.setPickerDelegate(pickerDelegate);
        return field;
    }

    /**
     * Not called from createFormField; available to subclasses.
     */
    protected static BaseFormField<?> createRentalType(IFieldParams params, IFormFieldPickerDelegate pickerDelegate, ICategoryProvider categoryProvider) {
        RentalTypeField field = new RentalTypeField(params);
        field.setPickerDelegate(pickerDelegate);
        field.setProvider(categoryProvider);
        return field;
    }

    @Override
    public IFormFieldPickerDelegate getFieldPickerDelegate() {
        return pickerDelegate;
    }

}
