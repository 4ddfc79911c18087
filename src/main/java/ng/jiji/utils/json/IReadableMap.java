package ng.jiji.utils.json;

/**
 * Read access to a string-keyed map of values (a JSON object, a Bundle). A missing key, a null
 * value or a value of another type gives the default.
 */
public interface IReadableMap {

    boolean has(String key);

    Object get(String key);

    /** The value as text, or null when missing. */
    String getString(String key);

    String getString(String key, String defaultValue);

    /** The value as an int, or 0 when missing. */
    int getInt(String key);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    double getDouble(String key, double defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    /** The value as a list, or null when it is missing or not a list. */
    IReadableList getList(String key);

    /** The value as a map, or null when it is missing or not a map. */
    IReadableMap getMap(String key);
}
