/*
 * Keeps an editable price field showing its digits as a US-grouped number and reports each new
 * value through an overridable hook. afterTextChanged strips every non-digit and parses the rest.
 * It compares the result with the last value held, and only a change rewrites the text and calls
 * onPriceChanged. getPrice and setPrice read and preset that held value, so presetting it keeps a
 * matching later edit from firing the hook.
 */
package ng.jiji.views.fields.price;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

public class PriceTextWatcher implements TextWatcher {

    private long prevPrice = 0;

    private static long digitsOnly(String text) {
        long price = 0L;
        if (text != null && !text.isEmpty()) {
            try {
                // For example "1,250a" becomes 1250; text with no digits, or too many digits to
                // fit a long, fails to parse and leaves 0.
                price = Long.parseLong(text.replaceAll("[^\\d]", ""));
            } catch (Exception ignored) {
            }
        }
        return price;
    }

    static String formattedPrice(long price) {
        return String.format(Locale.US, "%,d", price);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            String content = editable == null ? null : editable.toString();
            long price = content == null ? 0 : digitsOnly(content);

            // Zero also covers empty text; the text is left as typed and the hook fires only on
            // the first change to zero.
            if (price == 0) {
                // zero price
                if (prevPrice != 0) {
                    prevPrice = 0L;
                    onPriceChanged(0L);
                }
                return;
            }

            if (prevPrice != price) {
                prevPrice = price;

                // rewrite text
                editable.replace(0, editable.length(), formattedPrice(price));

                onPriceChanged(prevPrice);
            }

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    protected void onPriceChanged(long value) {

    }

    public long getPrice() {
        return prevPrice;
    }

    public void setPrice(long price) {
        prevPrice = price;
    }
}
