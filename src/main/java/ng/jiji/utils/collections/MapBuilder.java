package ng.jiji.utils.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a map in insertion order.
 */
public class MapBuilder<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    /** Adds the entry only when value is not null. */
    public MapBuilder<K, V> optAdd(K key, V value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<K, V> build() {
        return map;
    }
}
