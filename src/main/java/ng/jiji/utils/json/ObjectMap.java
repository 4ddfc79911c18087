package ng.jiji.utils.json;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IMap over a plain Java map (e.g. a search request's filters). Values are stored as given;
 * numbers and booleans may also be read from their text, lists from a JSONArray or a collection.
 */
class ObjectMap implements IMap {

    private final Map<String, Object> map;

    ObjectMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public boolean has(String key) {
        return map.containsKey(key);
    }

    @Override
    public Object get(String key) {
        Object value = map.get(key);
        return value == JSONObject.NULL ? null : value;
    }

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

    @Override
    public IReadableList getList(String key) {
        Object value = get(key);
        if (value instanceof JSONArray) return JSON.wrap((JSONArray) value);
        if (value instanceof Collection) return JSON.wrap(new JSONArray((Collection<?>) value));
        return null;
    }

    @Override
    public IReadableMap getMap(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? JSON.wrap((JSONObject) value) : null;
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        map.remove(key);
    }
}
