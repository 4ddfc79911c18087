package ng.jiji.app.utils;

import java.text.NumberFormat;
import java.util.Locale;

import ng.jiji.app.JijiApp;

/**
 * Formats attribute values for display.
 */
public final class AttrUtils {

    private AttrUtils() {
    }

    /**
     * A price in the country's currency: its symbol and the amount with thousands grouped,
     * e.g. "₦ 12,500".
     */
    public static String formatCurrencyPrice(long price) {
        String amount = NumberFormat.getIntegerInstance(Locale.US).format(price);
        return JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " " + amount;
    }
}
