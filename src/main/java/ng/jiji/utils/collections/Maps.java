package ng.jiji.utils.collections;

import java.util.HashMap;

/**
 * Map helpers.
 */
public class Maps {

    /** A new mutable map holding the one entry. */
    public static <K, V> HashMap<K, V> newHashMap(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
