package ng.jiji.app.storage.repository.base;

import java.util.List;

/**
 * A local store of items that can also be read as a provider.
 */
public interface IAsyncStorage<T> extends IAsyncProvider<T> {

    /**
     * @param removeOld whether the items replace everything stored so far
     */
    void addItems(List<T> items, boolean removeOld);

    void remove(T item);

    void clearItems();
}
