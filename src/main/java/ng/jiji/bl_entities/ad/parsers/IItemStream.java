package ng.jiji.bl_entities.ad.parsers;

import org.json.JSONObject;

/**
 * Reads items from JSON and writes them back, so that a saved list can be parsed again.
 */
public interface IItemStream<T> extends IItemParser<T> {

    boolean shouldJsonify(Object item);

    JSONObject jsonify(Object item);
}
