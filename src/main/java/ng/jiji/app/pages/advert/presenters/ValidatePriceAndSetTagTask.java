/*
 * Checks an entered offer price against optional bounds and shows or hides an error text
 * accordingly. A bound of zero or less is ignored. On success the raw entered text is stored as
 * the clicked button's tag for later reading.
 */
package ng.jiji.app.pages.advert.presenters;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.utils.numbers.Numbers;
import ng.jiji.utils.texts.TextUtils;

public class ValidatePriceAndSetTagTask {

    private final EditText inputView;
    private final TextView errorTextView;

    private final long minPrice;
    private final long maxPrice;

    public ValidatePriceAndSetTagTask(EditText inputView, TextView errorTextView, long minPrice, long maxPrice) {
        this.inputView = inputView;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.errorTextView = errorTextView;
    }

    /**
     * If reading the text throws, value stays null and is still passed to validation.
     */
    public boolean execute(View buttonView) {
        String value = null;
        try {
            value = inputView.getText().toString();
        } catch (Exception e) {
        }
        boolean isCorrect = validateValue(value);
        // The tag holds the unparsed string, and it is set only when validation passes.
        if (isCorrect)
            buttonView.setTag(value);
        return isCorrect;
    }

    private boolean validateValue(String value) {

        long price = Numbers.parseLong(value);

        // Order matters: a non-positive price shows the empty-offer error before the bounds are
        // checked. With min 1000 and max 0, a price of 500 gets the too-low error, while 5000
        // passes because the max bound is disabled.
        if (price <= 0) {
            errorTextView.setText(R.string.make_offer_empty);
            errorTextView.setVisibility(View.VISIBLE);
            return false;

        } else if (minPrice > 0 && price < minPrice) {
            errorTextView.setText(TextUtils.html(errorTextView.getResources().getString(R.string.make_offer_too_low_tmpl, AttrUtils.formatCurrencyPrice(minPrice))));
            errorTextView.setVisibility(View.VISIBLE);
            return false;

        } else if (maxPrice > 0 && price > maxPrice) {
            errorTextView.setText(R.string.make_offer_too_high);
            errorTextView.setVisibility(View.VISIBLE);
            return false;

        } else
            errorTextView.setVisibility(View.GONE);

        return true;
    }

}
