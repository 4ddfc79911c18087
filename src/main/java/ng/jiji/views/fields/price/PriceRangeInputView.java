package ng.jiji.views.fields.price;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.views.fields.ranges.RangeSliderInputView;

/**
 * Price range filter: the min/max inputs and slider of RangeSliderInputView, with the currency
 * shown in the label.
 */
public class PriceRangeInputView extends RangeSliderInputView {

    private String currency;
    private CharSequence label;

    public PriceRangeInputView(Context context) {
        super(context);
    }

    public PriceRangeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        showLabel(label);
    }

    @Override
    public void showLabel(CharSequence label) {
        this.label = label;
        super.showLabel(currency == null || currency.isEmpty() || label == null
                ? label : label + ", " + currency);
    }
}
