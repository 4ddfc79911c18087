package ng.jiji.utils.collections;

import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List helpers.
 */
public class Lists {

    /** A new mutable list of the given items, in order. */
    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        ArrayList<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return list;
    }

    /** The index of the first item that matches, or -1 (also for a null list). */
    public static <T> int findIndex(List<T> list, Predicate<? super T> predicate) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) return i;
        }
        return -1;
    }

    /** Removes every item that matches; returns whether any was removed. */
    public static <T> boolean removeIf(List<T> list, Predicate<? super T> predicate) {
        if (list == null) return false;
        boolean removed = false;
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }
}
