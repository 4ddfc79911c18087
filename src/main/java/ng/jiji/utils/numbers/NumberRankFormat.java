package ng.jiji.utils.numbers;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Picks a suffix by magnitude and keeps at most two decimals. A value moves to the next rank at
 * half of that rank's scale, so 2340 gives "2.34K" and 1500000 gives "1.5M".
 */
public enum NumberRankFormat {
    DIGITS(1, "%s"),
    K(1000, "%sK"),
    M(1000000, "%sM"),
    B(1000000000, "%sB");

    private static final DecimalFormat valueFormat = new DecimalFormat("####.##");

    private final long scale;
    private final String format;

    NumberRankFormat(long scale, String format) {
        this.scale = scale;
        this.format = format;
    }

    public String format(double value) {
        return String.format(
                Locale.US,
                format,
                valueFormat.format(value / (double)scale)
        );
    }

    public String formatDigits(double value) {
        return valueFormat.format(value / (double)scale);
    }

    /**
     * Keep these thresholds identical to the double overload below.
     */
    public static NumberRankFormat withValue(long value) {
        if (value >= 500000000) return B;
        if (value >= 500000) return M;
        if (value >= 500) return K;
        return DIGITS;
    }

    /**
     * Zero or null counts as an absent bound. Both absent gives null, only min gives "> min", only
     * max gives "< max", equal bounds give one value, and anything else gives "min - max".
     */
    public static String formatRange(Number min, Number max) {
        long min_ = min == null ? 0 : min.longValue();
        long max_ = max == null ? 0 : max.longValue();

        String str1, str2;
        NumberRankFormat fmt1, fmt2;

        if (max_ != 0) {
            // Values below 10000 are shown in full. Larger ones get a suffix, so 25000 gives
            // "25K".
            if (max_ < 10000) {
                str2 = String.valueOf(max_);
                fmt2 = null;
            } else {
                fmt2 = withValue(max_);
                str2 = fmt2.format(max_);
            }
        } else {
            fmt2 = null;
            str2 = null;
        }

        if (min_ != 0) {
            if (min_ < 10000) {
                str1 = String.valueOf(min_);
            } else {
                fmt1 = withValue(min_);

                // same rank as the upper bound: the suffix is shown only once
                if (fmt2 != null && fmt2 == fmt1) {
                    str1 = fmt1.formatDigits(min_);
                } else {
                    str1 = fmt1.format(min_);
                }
            }
        } else {
            str1 = null;
        }

        if (str1 == null && str2 == null) return null;

        if (str2 == null) {
            return "> " + str1;
        }

        if (str1 == null) {
            return "< " + str2;
        }

        // This compares the raw longs, not the formatted strings.
        if (min_ == max_) {
            return str2;
        }

        // With a shared rank the result reads like "1.5 - 3M" for 1500000 and 3000000.
        return str1 + " - " + str2;
    }

    /**
     * These thresholds must match the long overload.
     */
    public static NumberRankFormat withValue(double value) {
        if (value >= 500000000) return B;
        if (value >= 500000) return M;
        if (value >= 500) return K;
        return DIGITS;
    }

    public static String formatDouble(double number) {
        return withValue(number).format(number);
    }

}
