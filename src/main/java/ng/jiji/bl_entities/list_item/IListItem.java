package ng.jiji.bl_entities.list_item;

/**
 * An entry of a mixed list (adverts, splitters, categories, in-list filters, ...).
 */
public interface IListItem {
}
