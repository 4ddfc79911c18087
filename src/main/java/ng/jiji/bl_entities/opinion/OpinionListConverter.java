package ng.jiji.bl_entities.opinion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads opinion lists and writes them back. An answer page is
 * {"status", "results": [opinion, ...], "next_url"}; there is more when next_url is not empty.
 * Entries that are not objects are skipped. Opinions without a type are opinions (1).
 */
public class OpinionListConverter {

    private static final int TYPE_OPINION = 1;

    protected OpinionItem createOpinion(JSONObject json, int position) {
        return new OpinionItem(json, TYPE_OPINION);
    }

    public List<OpinionItem> parseList(JSONArray array) {
        List<OpinionItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    list.add(createOpinion(json, i));
                }
            }
        }
        return list;
    }

    public List<OpinionItem> parseList(List<JSONObject> items) {
        List<OpinionItem> list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    list.add(createOpinion(items.get(i), i));
                }
            }
        }
        return list;
    }

    public OpinionsListResponse parse(JSONObject json) {
        OpinionsListResponse result = new OpinionsListResponse();
        parse(json, result);
        return result;
    }

    protected void parse(JSONObject json, OpinionsListResponse result) {
        result.load(json);
        result.setOpinionsList(parseList(json.optJSONArray("results")));
        String nextUrl = json.isNull("next_url") ? null : json.optString("next_url");
        result.setNextUrl(nextUrl);
        result.setHasMore(nextUrl != null && !nextUrl.isEmpty());
    }

    /**
     * Opinions that cannot be written are left out.
     */
    public static List<JSONObject> toJSONList(List<OpinionItem> opinions) {
        List<JSONObject> list = new ArrayList<>();
        if (opinions != null) {
            for (OpinionItem opinion : opinions) {
                try {
                    list.add(opinion.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Null for no opinions.
     */
    public static JSONArray toJSON(List<OpinionItem> opinions) {
        if (opinions == null) {
            return null;
        }
        return new JSONArray(toJSONList(opinions));
    }
}
