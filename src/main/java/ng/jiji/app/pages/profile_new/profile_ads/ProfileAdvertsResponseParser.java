/*
 * Turns the server's JSON reply for the profile adverts list into ProfileAdvertsData. The data
 * holds the adverts (read by the editable-ad list parser), the found count, counts per section,
 * suggested category ids and the next-page URL. The serialize methods write counts and categories
 * in the same JSON shapes that parseAdsCounts and parseCategories read.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileAdvertsResponseParser extends BaseAdListResponseParser<ProfileAdvertsData> {

    /**
     * offset and limit go to the base parser together with the editable-ad list parser.
     */
    public ProfileAdvertsResponseParser(final int offset, final int limit) {
        super(Parsers.forEditableAdList(), offset, limit);
    }

    @Override
    protected ProfileAdvertsData parse(JSONObject response) throws Exception {
        final List<AdItem> advertList = parseAdList(response.optJSONArray("results"));
        // A missing "found" defaults to 0, while a missing "stats" or "categories" gives null
        // rather than an empty collection.
        final int count = response.optInt("found", 0);
        final Map<AdsSection, Integer> stats = parseAdsCounts(response.optJSONObject("stats"));
        final List<Integer> categories = parseCategories(response.optJSONArray("categories"));
        final String nextUrl = JSON.optString(response, "next_url");
        return new ProfileAdvertsData(advertList, nextUrl, count, stats, categories);
    }

    /**
     * Keeps only object entries with a non-negative id. For example, [{"id":5},{"x":1},7] gives
     * [5]: a missing id reads as -1, and a bare number is not an object.
     */
    List<Integer> parseCategories(JSONArray categories) {
        if (categories == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < categories.length(); ++i) {
            JSONObject jCategory = categories.optJSONObject(i);
            if (jCategory != null) {
                int id = jCategory.optInt("id", -1);
                if (id >= 0) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * Counts are read from keys named by each section's slug, and sections without a slug are
     * skipped. Only positive values are stored, but every value is added to total, which fills ALL
     * when no positive ALL entry was stored. For example, values 3 and 2 with no ALL key give ALL
     * = 5.
     */
    Map<AdsSection, Integer> parseAdsCounts(JSONObject json) {
        if (json != null) {
            Map<AdsSection, Integer> adCounts = new HashMap<>();
            int total = 0;
            for (AdsSection section: AdsSection.values()) {
                if (section.getSlug() != null) {
                    int value = json.optInt(section.getSlug());
                    if (value > 0) {
                        adCounts.put(section, value);
                    }
                    total += value;
                }
            }
            if (!adCounts.containsKey(AdsSection.ALL)) {
                adCounts.put(AdsSection.ALL, total);
            }
            return adCounts;
        }
        return null;
    }

    void serializeAdsCounts(JSONObject results, Map<AdsSection, Integer> counts) {
        // A null or empty map leaves results untouched. Sections with a null or empty slug are
        // skipped, and an exception is printed while keeping the keys already written.
        if (counts != null && !counts.isEmpty()) {
            try {
                for (Map.Entry<AdsSection, Integer> e: counts.entrySet()) {
                    final String slug = e.getKey().getSlug();
                    if (slug != null && !slug.isEmpty()) {
                        results.put(slug, e.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or empty list, otherwise [{"id":n},…] in list order. After an
     * exception, the partly filled array is still returned.
     */
    JSONArray serializeCategories(List<Integer> categories) {
        if (categories != null && !categories.isEmpty()) {
            JSONArray array = new JSONArray();
            try {
                for (int item: categories) {
                    array.put(new JSONObject().put("id", item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return array;
        }
        return null;
    }
}
