package ng.jiji.utils.texts;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equality: two nulls are equal, null and "" are not. */
    public static boolean compare(String a, String b) {
        return compare(a, b, false);
    }

    /**
     * Null-safe equality. With nullEqualsEmpty, null and "" count as the same value, so a field
     * going from null to "" is not a change.
     */
    public static boolean compare(String a, String b, boolean nullEqualsEmpty) {
        if (nullEqualsEmpty) {
            if (a == null) a = "";
            if (b == null) b = "";
        }
        return a == null ? b == null : a.equals(b);
    }

    /** The items' text joined with the separator; null items give "null", null gives "". */
    public static String join(CharSequence separator, Iterable<?> items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) builder.append(separator);
                builder.append(item);
                first = false;
            }
        }
        return builder.toString();
    }

    public static String join(CharSequence separator, Object[] items) {
        return items == null ? "" : join(separator, java.util.Arrays.asList(items));
    }

    public static String join(CharSequence separator, int[] items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) builder.append(separator);
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }

    public static String join(CharSequence separator, long[] items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) builder.append(separator);
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }
}
