package ng.jiji.utils.numbers;

import java.math.BigDecimal;

/**
 * Number helpers for prices and numeric form fields.
 */
public class Numbers {

    /**
     * Reads a whole number from text such as a price: "1500" and "1,500" give 1500, "1500.75"
     * gives 1500 (the fraction is dropped), and null, empty or text without digits gives 0.
     */
    public static long parseLong(String text) {
        if (text == null) return 0;
        String s = text.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignored) {
        }
        // Grouping commas and spaces are dropped; the number ends at the decimal point.
        s = s.replaceAll("[,\\s]", "");
        int dot = s.indexOf('.');
        if (dot >= 0) s = s.substring(0, dot);
        boolean negative = s.startsWith("-");
        String digits = extractDigits(s);
        if (digits.isEmpty()) return 0;
        try {
            long value = Long.parseLong(digits);
            return negative ? -value : value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Only the ASCII digits of the text, e.g. "+234 (80) 1" gives "234801"; null gives "". */
    public static String extractDigits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * The number without a needless fraction or exponent: 1500.0 gives "1500", 2.5 gives "2.5",
     * 1.0E7 gives "10000000". Null gives "".
     */
    public static String toString(Number number) {
        if (number == null) return "";
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
            return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
        }
        return number.toString();
    }

    /**
     * True when both are null or both have the same value, whatever their types: 5 (Integer) and
     * 5.0 (Double) are the same, 5 and null are not.
     */
    public static boolean areSame(Number a, Number b) {
        if (a == null || b == null) return a == b;
        if (isIntegral(a) && isIntegral(b)) return a.longValue() == b.longValue();
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
