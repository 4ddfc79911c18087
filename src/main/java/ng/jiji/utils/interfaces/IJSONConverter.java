package ng.jiji.utils.interfaces;

import org.json.JSONObject;

/**
 * Converts objects of one type from and to JSON.
 */
public interface IJSONConverter<T> {

    T parse(JSONObject json);

    JSONObject toJSON(T object);
}
