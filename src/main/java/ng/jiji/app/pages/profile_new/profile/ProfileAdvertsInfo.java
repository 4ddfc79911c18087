/*
 * Builds per-section advert counts from a JSON object keyed by each AdsSection slug, and
 * serialises the map back with the same keys.
 */
package ng.jiji.app.pages.profile_new.profile;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileAdvertsInfo {

    private final Map<AdsSection, Integer> adsCounts = new HashMap<>();

    /**
     * Stores only sections that have a slug and a positive count, so zero or missing counts are
     * left out of the map rather than stored as 0.
     */
    ProfileAdvertsInfo(JSONObject json) {
        int total = 0;
        for (AdsSection section : AdsSection.values()) {
            if (section.getSlug() != null) {
                int adsCount = json.optInt(section.getSlug());
                if (adsCount > 0) {
                    adsCounts.put(section, adsCount);
                    total += adsCount;
                }
            }
        }
        // When the JSON gave no positive ALL count, ALL becomes the sum of the stored sections;
        // two sections with 3 and 2 give ALL 5. The map therefore always has an ALL entry, which
        // is 0 when nothing was counted.
        if (!adsCounts.containsKey(AdsSection.ALL)) {
            adsCounts.put(AdsSection.ALL, total);
        }
    }

    Map<AdsSection, Integer> getAdsCounts() {
        return adsCounts;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<AdsSection, Integer> entry : adsCounts.entrySet()) {
            json.putOpt(entry.getKey().getSlug(), entry.getValue());
        }
        return json;
    }

}
