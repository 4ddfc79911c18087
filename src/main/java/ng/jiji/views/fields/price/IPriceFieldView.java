package ng.jiji.views.fields.price;

import android.view.View;

import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.inputs.IUserInputListener;

/**
 * Price field: a typed amount (0 when empty) in a currency, with an optional period (per month,
 * per day, ...) picked through the delegate.
 */
public interface IPriceFieldView extends IFieldView {

    void setListener(IUserInputListener<Long> listener);

    void setDelegate(IFieldViewPickerDelegate delegate);

    void showCurrency(CharSequence currency);

    /**
     * 0 shows an empty field.
     */
    void showValue(long price);

    /**
     * Null hides the period.
     */
    void showPeriod(CharSequence period);

    /**
     * The view the period picker is anchored to.
     */
    View getPeriodView();
}
