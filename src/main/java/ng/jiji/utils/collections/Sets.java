package ng.jiji.utils.collections;

import java.util.Collections;
import java.util.HashSet;

/**
 * Set helpers.
 */
public class Sets {

    /** A new mutable set of the given items. */
    @SafeVarargs
    public static <T> HashSet<T> newHashSet(T... items) {
        HashSet<T> set = new HashSet<>(Math.max(4, items.length * 2));
        Collections.addAll(set, items);
        return set;
    }
}
