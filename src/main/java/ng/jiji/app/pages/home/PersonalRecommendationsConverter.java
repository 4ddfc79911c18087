/*
 * Parses a personal-recommendations JSON body into PersonalRecommendationsData, and turns a single
 * recommendation back into JSON. parse reads the pages array item by item through
 * parseRecommendation, along with status and has_more. toJSON writes the same three keys that
 * parseRecommendation reads, so its output can be parsed again.
 */
package ng.jiji.app.pages.home;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

class PersonalRecommendationsConverter implements IObjectParser<PersonalRecommendationsData> {

    @Override
    public PersonalRecommendationsData parse(String data, List<HttpHeader> headers) throws Exception {
        // Malformed input makes the JSONObject constructor throw, and that propagates out of parse
        // to the caller.
        JSONObject json = new JSONObject(data);
        // A missing or non-array pages key yields a null list rather than an empty one.
        List<PersonalRecommendation> recommendations = parseRecommendations(json.optJSONArray("pages"));
        String status = JSON.optString(json, "status");
        // Defaults to false when has_more is absent or not a boolean.
        boolean hasMore = json.optBoolean("has_more", false);
        return new PersonalRecommendationsData(recommendations, status, hasMore);
    }

    private List<PersonalRecommendation> parseRecommendations(JSONArray json) {
        if (json == null) {
            return null;
        }
        List<PersonalRecommendation> parsed = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // optJSONObject gives null for entries that are not objects; those are skipped, so the
            // list can be shorter than the array.
            PersonalRecommendation parsedItem = parseRecommendation(json.optJSONObject(i));
            if (parsedItem != null) {
                parsed.add(parsedItem);
            }
        }
        return parsed;
    }

    public PersonalRecommendation parseRecommendation(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new PersonalRecommendation(
                JSON.optString(json, "url"),
                JSON.optString(json, "img_url"),
                JSON.optString(json, "label")
        );
    }

    public JSONObject toJSON(PersonalRecommendation rec) {
        try {
            // The title is stored under the label key to mirror parseRecommendation. putOpt leaves
            // out null values, and any exception ends in a null return.
            return new JSONObject()
                    .putOpt("url", rec.getUrl())
                    .putOpt("img_url", rec.getImgUrl())
                    .putOpt("label", rec.getTitle());
        } catch (Exception ignored) {}
        return null;
    }
}
