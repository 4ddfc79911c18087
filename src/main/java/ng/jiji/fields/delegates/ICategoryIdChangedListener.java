package ng.jiji.fields.delegates;

/**
 * Event callback, to be informed when the category has been changed.
 */
public interface ICategoryIdChangedListener {
    /**
     * Called with the new category id after the category changes.
     */
    void onCategoryIdChanged(int categoryId);

}
