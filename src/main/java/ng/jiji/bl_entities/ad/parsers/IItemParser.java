package ng.jiji.bl_entities.ad.parsers;

import org.json.JSONObject;

/**
 * Reads one list item from its JSON. Returns null for JSON it cannot read.
 */
public interface IItemParser<T> {

    T parseItem(JSONObject json);

    /**
     * The "list_type" that marks this parser's items in a saved mixed list; null for plain items.
     */
    default String getItemType() {
        return null;
    }
}
