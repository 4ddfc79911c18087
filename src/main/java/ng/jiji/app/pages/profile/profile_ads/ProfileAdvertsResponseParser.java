/*
 * Turns the profile adverts list response into ProfileAdvertsData: the ads (parsed through the
 * base class with the editable-ad parser), the found total, per-section counts from "stats", the
 * allowed category ids and the next page URL. The two serialize methods write the same JSON shapes
 * that parseAdsCounts and parseCategories read, so the data can be rebuilt from them.
 */
package ng.jiji.app.pages.profile.profile_ads;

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

    public ProfileAdvertsResponseParser(int startIndex, int pageSize) {
        // startIndex and pageSize are passed through to the base list parser.
        super(Parsers.forEditableAdList(), startIndex, pageSize);
    }

    @Override
    protected ProfileAdvertsData parse(final JSONObject object) throws Exception {
        final List<AdItem> ads = parseAdList(object.optJSONArray("results"));
        // A missing "found" counts as 0.
        final int foundAds = object.optInt("found", 0);
        final Map<AdsSection, Integer> counts = parseAdsCounts(object.optJSONObject("stats"));
        final List<Integer> categories = parseCategories(object.optJSONArray("categories"));
        final String nextUrl = JSON.optString(object, "next_url");
        return new ProfileAdvertsData(
                ads,
                nextUrl,
                foundAds,
                counts,
                categories
        );
    }

    List<Integer> parseCategories(final JSONArray json) {
        // A missing array gives null rather than an empty list; serializeCategories also maps an
        // empty list to null, so an empty list does not survive a round trip.
        if (json == null) return null;
        final List<Integer> allowedCategories = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            final JSONObject cat = json.optJSONObject(i);
            if (cat != null) {
                // Entries without an id, or with a negative id, are skipped; for example
                // [{"id":5},{},{"id":-1}] gives [5].
                final int catId = cat.optInt("id", -1);
                if (catId >= 0) allowedCategories.add(catId);
            }
        }
        return allowedCategories;
    }

    Map<AdsSection, Integer> parseAdsCounts(final JSONObject json) {
        if (json == null) return null;
        final Map<AdsSection, Integer> counts = new HashMap<>();
        int total = 0;
        // Sections without a slug are skipped. A missing key reads as 0, and zero counts are left
        // out of the map but still added to the total.
        for (AdsSection section : AdsSection.values()) {
            if (section.getSlug() == null) continue;
            final int count = json.optInt(section.getSlug());
            if (count > 0) {
                counts.put(section, count);
            }
            total += count;
        }

        // If the ALL section had no positive count, it gets the summed total; for example active 3
        // and closed 2 with no ALL value give ALL = 5.
        if (!counts.containsKey(AdsSection.ALL)) {
            counts.put(AdsSection.ALL, total);
        }
        return counts;
    }

    void serializeAdsCounts(final JSONObject json, final Map<AdsSection, Integer> counts) {
        // A null or empty map writes nothing. An exception is printed, and the entries after it
        // are not written.
        if (counts == null || counts.isEmpty()) return;
        try {
            for (Map.Entry<AdsSection, Integer> count : counts.entrySet()) {
                final AdsSection section = count.getKey();
                final String slug = section.getSlug();
                if (slug == null || slug.isEmpty()) continue;
                json.put(slug, count.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    JSONArray serializeCategories(final List<Integer> categories) {
        // A null or empty list gives null; otherwise each id becomes {"id": id}, the shape
        // parseCategories reads.
        if (categories == null || categories.isEmpty()) return null;
        final JSONArray json = new JSONArray();
        try {
            for (int id : categories) {
                json.put(new JSONObject().put("id", id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
