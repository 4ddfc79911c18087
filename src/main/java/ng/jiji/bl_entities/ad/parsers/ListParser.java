package ng.jiji.bl_entities.ad.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses lists with one item parser and saves them with one item saver (often the same object).
 */
public class ListParser<T> implements IListParser<T> {

    private final IItemParser<? extends T> parser;
    private final IItemStream<?> saver;

    public ListParser(IItemParser<? extends T> parser, IItemStream<?> saver) {
        this.parser = parser;
        this.saver = saver;
    }

    @Override
    public IItemParser<? extends T> getItemParser() {
        return parser;
    }

    @Override
    public IItemStream<?> getItemSerializer() {
        return saver;
    }

    /**
     * Called for every parsed item; false leaves it out of the result.
     */
    protected boolean accept(T item) {
        return true;
    }

    private void add(JSONObject json, List<? super T> result) {
        if (json == null) {
            return;
        }
        T item;
        try {
            item = parser.parseItem(json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (item != null && accept(item)) {
            result.add(item);
        }
    }

    @Override
    public void parseList(List<JSONObject> items, List<? super T> result) {
        if (items == null) {
            return;
        }
        for (JSONObject json : items) {
            add(json, result);
        }
    }

    @Override
    public void parseList(JSONArray items, List<? super T> result) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            add(items.optJSONObject(i), result);
        }
    }

    @Override
    public List<T> parseList(List<JSONObject> items) {
        List<T> result = new ArrayList<>();
        parseList(items, result);
        return result;
    }

    @Override
    public List<T> parseList(JSONArray items) {
        List<T> result = new ArrayList<>();
        parseList(items, result);
        return result;
    }

    @Override
    public List<JSONObject> saveList(List<?> items, List<JSONObject> result) {
        if (items != null) {
            for (Object item : items) {
                JSONObject json = save(item);
                if (json != null) {
                    result.add(json);
                }
            }
        }
        return result;
    }

    @Override
    public JSONArray saveList(List<?> items, JSONArray result) {
        if (items != null) {
            for (Object item : items) {
                JSONObject json = save(item);
                if (json != null) {
                    result.put(json);
                }
            }
        }
        return result;
    }

    private JSONObject save(Object item) {
        return item != null && saver.shouldJsonify(item) ? saver.jsonify(item) : null;
    }
}
