package ng.jiji.utils.json;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IMap over a plain Java map (e.g. a search request's filters). Values are stored as given;
 * numbers and booleans may also be read from their text, lists from a JSONArray or a collection.
 */
class ObjectMap extends BaseMap {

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
