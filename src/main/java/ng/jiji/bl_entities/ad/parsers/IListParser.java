package ng.jiji.bl_entities.ad.parsers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads lists of items from JSON and saves them back. Entries that are not objects, or that the
 * item parser rejects, are left out.
 */
public interface IListParser<T> {

    void parseList(List<JSONObject> items, List<? super T> result);

    void parseList(JSONArray items, List<? super T> result);

    List<T> parseList(List<JSONObject> items);

    List<T> parseList(JSONArray items);

    /**
     * Appends the JSON of every item that the saver accepts; returns the given list.
     */
    List<JSONObject> saveList(List<?> items, List<JSONObject> result);

    JSONArray saveList(List<?> items, JSONArray result);

    /** The parser of one item of the list. */
    IItemParser<? extends T> getItemParser();

    /** The saver of one item of the list. */
    IItemStream<?> getItemSerializer();
}
