package ng.jiji.utils.json;

import java.util.Iterator;

/**
 * Read access to a list of values (a JSON array).
 */
public interface IReadableList {

    int size();

    Object get(int index);

    /** All values in order; a JSON null is given as null. */
    Iterator<Object> iterator();

    /** The values as maps; an element that is not a map is given as null. */
    Iterator<IReadableMap> mapIterator();

    /** The values as ints; an element that is not a number (or numeric text) is given as 0. */
    Iterator<Integer> intIterator();
}
