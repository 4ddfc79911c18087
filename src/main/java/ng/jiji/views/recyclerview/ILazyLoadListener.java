package ng.jiji.views.recyclerview;

/**
 * Told when a list is scrolled near its end, so the next page can be loaded.
 */
public interface ILazyLoadListener {

    void onScrolledToEnd();
}
