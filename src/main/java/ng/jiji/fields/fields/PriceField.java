package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.FieldChoice;
import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.inputs.IUserInputListener;
import ng.jiji.views.fields.price.IPriceFieldView;

/**
 * The price of an advert: an amount in the country's currency, and what it is paid for (the
 * choices of the "price_period" attribute, such as per month). The "price_type" and
 * "price_period" attributes arrive as dependant attributes of the one price field. An amount of
 * 0 or less is no price; the validators check the amount.
 */
public class PriceField extends BaseFormField<IPriceFieldView> implements IValueHolder<Long>, IFieldViewPickerDelegate {

    private final String currencyAbbr;
    private final String currencySymbol;
    private final IFormFieldPickerDelegate pickerDelegate;

    private IFieldParams priceTypeAttribute;
    private IFieldParams periodAttribute;
    private IFieldValue fallbackPriceType;

    private long price;
    private FieldChoice period;

    public PriceField(IFieldParams attribute, String currencyAbbr, String currencySymbol,
                      IFormFieldPickerDelegate pickerDelegate) {
        super(attribute);
        this.currencyAbbr = currencyAbbr;
        this.currencySymbol = currencySymbol;
        this.pickerDelegate = pickerDelegate;
    }

    /**
     * Takes in the "price_type" or "price_period" attribute; any other name replaces the price's
     * own attribute.
     */
    public void setDependantPriceAttribute(IFieldParams attribute) {
        switch (attribute.getName()) {
            case "price_type":
                priceTypeAttribute = attribute;
                break;
            case "price_period":
                periodAttribute = attribute;
                if (period != null && !getPeriods().contains(period)) {
                    period = null;
                }
                break;
            default:
                updateAttribute(attribute);
                break;
        }
    }

    public void setFallbackPriceType(FieldValue priceType) {
        this.fallbackPriceType = priceType;
    }

    /**
     * The price type sent with the amount: the first value of the price_type attribute, else the
     * fallback.
     */
    public IFieldValue getPriceType() {
        if (priceTypeAttribute != null && priceTypeAttribute.getValueList() != null
                && !priceTypeAttribute.getValueList().isEmpty()) {
            return priceTypeAttribute.getValueList().get(0);
        }
        return fallbackPriceType;
    }

    public boolean hasPrice() {
        return price > 0;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public List<FieldChoice> getPeriods() {
        List<FieldChoice> choices = periodAttribute == null ? null : periodAttribute.getChoices();
        return choices == null ? new ArrayList<>() : choices;
    }

    public FieldChoice getPeriod() {
        return period;
    }

    public void setPeriod(FieldChoice period) {
        this.period = period;
        showValue();
    }

    /**
     * Forgets the amount, the period and the dependant attributes.
     */
    public void reset() {
        price = 0;
        period = null;
        priceTypeAttribute = null;
        periodAttribute = null;
    }

    @Override
    public Long getValue() {
        return price > 0 ? price : null;
    }

    @Override
    public void setValue(Long value) {
        price = value == null ? 0 : value;
    }

    @Override
    protected void setupView(@NonNull IPriceFieldView view) {
        super.setupView(view);
        view.showCurrency(currencySymbol != null ? currencySymbol : currencyAbbr);
        view.setDelegate(this);
        view.setListener(new IUserInputListener<Long>() {
            @Override
            public void focusChanged(boolean hasFocus, FocusChangingAction action) {
                if (hasFocus) {
                    showFieldError(null);
                } else {
                    validateValue();
                }
            }

            @Override
            public void onValueChanged(Long value) {
                setValue(value);
                view.showFieldState(findFirstValidationError() == null ? ValueState.OK : ValueState.UNKNOWN);
            }
        });
    }

    @Override
    public void openPicker() {
        showFieldError(null);
        if (pickerDelegate != null) {
            pickerDelegate.openFieldValuePicker(this);
        }
    }

    @Override
    public CharSequence findFirstValidationError() {
        if (price <= 0) {
            return findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError).orElse(null);
        }
        if (validators != null) {
            for (IValidator validator : validators) {
                if (!validator.validate(price)) {
                    return validator.getError();
                }
            }
        }
        return null;
    }

    @Override
    public void showValue() {
        withView(view -> {
            if (price > 0) {
                view.showValue(price);
                view.showFieldState(ValueState.OK);
            } else {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            }
            view.showPeriod(period == null ? null : period.getTitle());
        });
    }

    @Override
    public void clearValue() {
        price = 0;
        period = null;
        showValue();
    }

    @Override
    public String userReadableValue() {
        if (price <= 0) {
            return "";
        }
        String amount = (currencySymbol != null ? currencySymbol : currencyAbbr + " ") + price;
        return period == null || period.getTitle() == null ? amount : amount + " " + period.getTitle();
    }

    @Override
    public FieldType getType() {
        return FieldType.PRICE;
    }
}
