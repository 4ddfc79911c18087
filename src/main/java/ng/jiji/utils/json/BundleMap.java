package ng.jiji.utils.json;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IMap over a Bundle (saved instance state). Plain values keep their type; lists and maps are
 * kept as their JSON text and read back as lists and maps.
 */
class BundleMap implements IMap {

    private final Bundle bundle;

    BundleMap(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public boolean has(String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return bundle.get(key);
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = bundle.get(key);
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
        Object value = bundle.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;
        return defaultValue;
    }

    private Number number(String key) {
        Object value = bundle.get(key);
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
        Object value = bundle.get(key);
        if (value instanceof String && ((String) value).startsWith("[")) {
            try {
                return JSON.wrap(new JSONArray((String) value));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public IReadableMap getMap(String key) {
        Object value = bundle.get(key);
        if (value instanceof String && ((String) value).startsWith("{")) {
            try {
                return JSON.wrap(new JSONObject((String) value));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            bundle.remove(key);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            bundle.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else {
            Object json = JSON.jsonify(value);
            if (json instanceof JSONArray || json instanceof JSONObject) {
                bundle.putString(key, json.toString());
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
    }

    @Override
    public void remove(String key) {
        bundle.remove(key);
    }
}
