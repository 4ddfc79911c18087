package ng.jiji.views.fields.price;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditTextFocusHandled;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.EditTextInputView;
import ng.jiji.views.fields.inputs.IUserInputListener;

/**
 * Price input: the amount is grouped by thousands as it is typed ("1250000" shows
 * "1,250,000"), the currency stands beside it and the period, when there is one, opens a picker.
 */
public class PriceInputView extends EditTextInputView<MaterialEditTextFocusHandled> implements IPriceFieldView {

    private TextView currencyView;
    private TextView periodView;
    private IUserInputListener<Long> listener;
    private boolean showingValue;

    /**
     * Made in initSubviews, which runs from the superclass constructor, before field initializers.
     */
    private PriceTextWatcher priceWatcher;

    public PriceInputView(Context context) {
        super(context);
    }

    public PriceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_price;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
        currencyView = findViewById(R.id.currency);
        periodView = findViewById(R.id.period);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setKeyListener(DigitsKeyListener.getInstance("0123456789,"));
        priceWatcher = new PriceTextWatcher() {
            @Override
            protected void onPriceChanged(long value) {
                if (!showingValue && listener != null) {
                    listener.onValueChanged(value);
                }
            }
        };
        text.addTextChangedListener(priceWatcher);
        text.setFocusListener((hasFocus, action) -> {
            if (listener != null) {
                listener.focusChanged(hasFocus, action);
            }
        });
        showPeriod(null);
    }

    @Override
    public void setListener(IUserInputListener<Long> listener) {
        this.listener = listener;
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        periodView.setOnClickListener(v -> {
            if (isEnabled() && delegate != null) {
                delegate.openPicker();
            }
        });
    }

    @Override
    public void showCurrency(CharSequence currency) {
        currencyView.setText(currency);
    }

    @Override
    public void showValue(long price) {
        showingValue = true;
        if (price == 0) {
            priceWatcher.setPrice(0);
            text.setText(null);
        } else {
            text.setText(PriceTextWatcher.formattedPrice(price));
        }
        showingValue = false;
    }

    public long getPrice() {
        return priceWatcher.getPrice();
    }

    @Override
    public void showPeriod(CharSequence period) {
        periodView.setText(period);
        periodView.setVisibility(period == null ? GONE : VISIBLE);
    }

    @Override
    public View getPeriodView() {
        return periodView;
    }

    @Override
    public void clearValue() {
        showValue(0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        periodView.setEnabled(enabled);
    }
}
