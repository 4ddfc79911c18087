package ng.jiji.bl_entities.ad_list;

import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.list_item.IListItem;

import org.json.JSONObject;

/**
 * Reads and saves the mixed items of a search results list: adverts, in-list filters and the
 * extend offer. Saved items other than adverts carry their parser's "list_type"; an item without
 * one is an advert.
 */
public class SearchItemsParser implements IItemStream<IListItem> {

    private final IItemStream<? extends IListItem>[] parsers;

    @SafeVarargs
    public SearchItemsParser(IItemStream<? extends IListItem>... parsers) {
        this.parsers = parsers;
    }

    @Override
    public IListItem parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        String type = json.isNull("list_type") ? null : json.optString("list_type");
        for (IItemStream<? extends IListItem> parser : parsers) {
            String itemType = parser.getItemType();
            if (type == null ? itemType == null : type.equals(itemType)) {
                return parser.parseItem(json);
            }
        }
        return null;
    }

    @Override
    public boolean shouldJsonify(Object item) {
        return saverOf(item) != null;
    }

    @Override
    public JSONObject jsonify(Object item) {
        IItemStream<?> saver = saverOf(item);
        return saver != null ? saver.jsonify(item) : null;
    }

    private IItemStream<?> saverOf(Object item) {
        for (IItemStream<?> parser : parsers) {
            if (parser.shouldJsonify(item)) {
                return parser;
            }
        }
        return null;
    }
}
