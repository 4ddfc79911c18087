package ng.jiji.utils.json;

/**
 * The typed reads of an IMap over get(key): text from any value, numbers from a number or its
 * text, booleans from a Boolean or "true"/"false".
 */
abstract class BaseMap implements IMap {

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Number number = number(key);
        return number == null ? defaultValue : number.intValue();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Number number = number(key);
        return number == null ? defaultValue : number.longValue();
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        Number number = number(key);
        return number == null ? defaultValue : number.doubleValue();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;
        return defaultValue;
    }

    private Number number(String key) {
        Object value = get(key);
        if (value instanceof Number) return (Number) value;
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
