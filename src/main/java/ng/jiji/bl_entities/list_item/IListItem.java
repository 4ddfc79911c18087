package ng.jiji.bl_entities.list_item;

/**
 * An entry of a mixed list (adverts, splitters, categories, in-list filters, ...).
 */
public interface IListItem {

    /**
     * The id of the entry's object; 0 for entries without one.
     */
    default long getId() {
        return 0;
    }
}
