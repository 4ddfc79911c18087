/*
 * Creates form fields from attribute descriptors. It asks the base factory first and handles the
 * price group itself only when the base returns null or an unknown placeholder. A price amount
 * attribute and its price_type or price_period companions are merged into one PriceField kept in
 * this factory for its whole life. The price call returns that field, while companion calls return
 * null and only attach to it. The fluent with... setters configure collaborators and should be
 * called before any field is created; country data, time zone and currency come from the app's
 * config prefs.
 */
package ng.jiji.app.fields;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.fields.delegates.IAttributeValuesProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IParentFieldValueChangedListener;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseFormFieldFactory;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.fields.fields.UnknownFormField;
import ng.jiji.regions.providers.IRegionProvider;
import ng.jiji.utils.location.CountryGeoData;
import ng.jiji.utils.numbers.Numbers;

public class DefaultFormFieldFactory extends BaseFormFieldFactory {

    /**
     * Created by whichever price-group attribute arrives first and updated by the ones after it.
     */
    private PriceField priceField;

    public DefaultFormFieldFactory withDynamicSelectFields(
            IAttributeValuesProvider attributeValuesProvider,
            IParentFieldValueChangedListener parentAttrValueChangedListener) {
        this.attributeValuesProvider = attributeValuesProvider;
        this.parentAttrValueChangedListener = parentAttrValueChangedListener;
        return this;
    }

    public DefaultFormFieldFactory withPickerFields(
            IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
        return this;
    }

    public DefaultFormFieldFactory withCategoryField(
            ICategoryProvider categoryProvider) {
        this.categoryProvider = categoryProvider;
        return this;
    }

    public DefaultFormFieldFactory withRegionField(
            IRegionProvider regionProvider) {
        this.regionProvider = regionProvider;
        return this;
    }

    public DefaultFormFieldFactory withSingletonFields(
            IFormFieldFactory singletonFieldConstructor) {
        this.singletonFieldConstructor = singletonFieldConstructor;
        return this;
    }

    public DefaultFormFieldFactory withUnknownFieldHandler(
            IFormFieldFactory unknownFieldHandler) {
        this.unknownFieldHandler = unknownFieldHandler;
        return this;
    }

    @Override
    public BaseFormField<?> createFormField(IFieldParams attr) {
        BaseFormField<?> field = super.createFormField(attr);
        // The base result wins unless it is null or an UnknownFormField placeholder.
        if (field != null && !(field instanceof UnknownFormField))
            return field;

        String inputType = attr.getInputType();
        switch (inputType) {
            case "price":
                // If the amount comes first, the PriceField is built on it. If a type or period
                // came first, the field already exists and this attribute is attached as a
                // dependant instead.
                if (priceField == null) {
                    priceField = new PriceField(attr,
                            JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr(),
                            JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                            pickerDelegate);
                    // With no price type chosen, the fallback is the value with id 0 labelled
                    // Amount.
                    priceField.setFallbackPriceType(new FieldValue(0, "Amount"));
                } else {
                    priceField.setDependantPriceAttribute(attr);
                }
                // The amount is seeded from the attribute's default only when no price is set yet;
                // for example, a default of "1500" is parsed by Numbers.parseLong into a price of
                // 1500.
                if (!priceField.hasPrice() && attr instanceof AttributeFieldParams) {
                    AttributeFieldParams faa = (AttributeFieldParams) attr;
                    if (faa.getDefaultValue() != null)
                        priceField.setPrice(Numbers.parseLong(faa.getDefaultValue()));
                }
                // Returns the same PriceField object on every price call.
                return priceField;
            case "price_type":
            case "price_period":
                if (priceField == null) {
                    // A copy of this attribute renamed price stands in for the amount until the
                    // real price attribute arrives.
                    priceField = new PriceField(attr.cloneWithName("price"),
                            JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr(),
                            JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                            pickerDelegate);
                    priceField.setDependantPriceAttribute(attr);
                    priceField.setFallbackPriceType(new FieldValue(0, "Amount"));
                } else
                    priceField.setDependantPriceAttribute(attr);
                // These attributes get no field of their own; they live only inside the shared
                // PriceField.
                return null;
        }
        // Any other unresolved type returns the base result, which may be null or an
        // UnknownFormField.
        return field;
    }

    @Override
    protected String getDefaultValue(IFieldParams field) {
        // Only AttributeFieldParams carry a default here; DefaultFilterFieldsFactory overrides
        // this method to read FilterParams values.
        if (field instanceof AttributeFieldParams)
            return ((AttributeFieldParams) field).getDefaultValue();
        else
            return null;
    }

    @Override
    protected CountryGeoData getCountryGeoData() {
        return JijiApp.app().getConfigProvider().getPrefs().getGeoData();
    }

    @Override
    protected String getCountryTimeZone() {
        return JijiApp.app().getConfigProvider().getPrefs().getCountryTimeZone();
    }

    @Override
    protected List<? extends IFieldParams> getChildAttributes(IFieldParams field) {
        // Child attributes exist only on AttributeFieldParams; any other descriptor type returns
        // null.
        if (field instanceof AttributeFieldParams)
            return ((AttributeFieldParams) field).getChildAttributes();
        else
            return null;
    }

}
