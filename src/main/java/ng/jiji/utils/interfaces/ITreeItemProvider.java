package ng.jiji.utils.interfaces;

import java.util.List;

/**
 * Source of a tree of items (categories, regions) for the tree pickers.
 */
public interface ITreeItemProvider<T> {

    List<T> search(String query) throws Exception;

    /** The children of parent; null asks for the roots. */
    List<T> getChildItems(T parent) throws Exception;

    List<T> getItems(int[] ids) throws Exception;

    List<T> getAllItems() throws Exception;

    /** The item's path in the tree. */
    List<T> getItemPath(T item) throws Exception;

    T getItem(int id) throws Exception;
}
