package ng.jiji.utils.json;

/**
 * Write access to a string-keyed map of values. Putting null removes the key.
 */
public interface IWritableMap {

    void put(String key, Object value);

    void remove(String key);
}
