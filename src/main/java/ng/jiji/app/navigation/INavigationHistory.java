package ng.jiji.app.navigation;

import com.annimon.stream.function.Predicate;

import ng.jiji.app.api.PageRequest;

/**
 * Read access to the pages opened so far.
 */
public interface INavigationHistory {

    /**
     * The newest request in history that matches the predicate, or null.
     */
    PageRequest findPage(Predicate<PageRequest> predicate);
}
