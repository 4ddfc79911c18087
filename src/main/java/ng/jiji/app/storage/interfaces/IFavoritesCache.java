package ng.jiji.app.storage.interfaces;

import java.util.Collection;
import java.util.List;

/**
 * The user's favourite adverts kept on the device, by advert id.
 *
 * @param <T> the stored form of an advert
 */
public interface IFavoritesCache<T> {

    boolean contains(long advertId);

    /**
     * Adds the advert, or replaces the stored one with the same id.
     */
    void add(T advert);

    void addAll(Collection<T> adverts);

    void remove(long advertId);

    /**
     * All stored adverts, in the order they were added.
     */
    List<T> getAll();

    void clear();
}
