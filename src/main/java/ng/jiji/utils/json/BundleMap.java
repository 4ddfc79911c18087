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
class BundleMap extends BaseMap {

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
