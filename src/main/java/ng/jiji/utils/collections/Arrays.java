package ng.jiji.utils.collections;

/**
 * Array helpers.
 */
public class Arrays {

    /**
     * Parses each string as an int, ignoring surrounding spaces. Empty and non-numeric strings are
     * skipped, so "1, ,x,3" split on "," gives {1, 3}. Null gives an empty array.
     */
    public static int[] parseInts(String[] strings) {
        if (strings == null) return new int[0];
        int[] values = new int[strings.length];
        int count = 0;
        for (String s : strings) {
            if (s == null) continue;
            try {
                values[count] = Integer.parseInt(s.trim());
                count++;
            } catch (NumberFormatException ignored) {
            }
        }
        return java.util.Arrays.copyOf(values, count);
    }
}
