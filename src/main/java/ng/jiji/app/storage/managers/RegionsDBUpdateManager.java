/*
 * Keeps the regions dictionary in DicsDB current, using the base refresh flow with a fourteen-day
 * expiry, and stores only the refresh time in settings. Its parser turns the flat region list into
 * a tree by giving each region a depth level from its parent chain. When the response lists
 * third-level category ids, the parser assigns them to every region at level three or deeper.
 * Regions that cannot be linked to a root are reported to the event log as non-fatal errors.
 */
package ng.jiji.app.storage.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.utils.AssetsUtils;
import ng.jiji.app.utils.SafeDataProvider;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionsDBUpdateManager
        extends DicsDBUpdateManager<List<Region>>
{
    /**
     * Fourteen days is 1,209,600,000 ms.
     */
    private static final long EXPIRE_TIME = TimeUnit.DAYS.toMillis(14);
    private static final String REGIONS_LAST_MOD_TIME = "reg_mod";
    private static final String ASSETS_FILE = "regions.json";

    public RegionsDBUpdateManager(Context appContext) {
        super(appContext);
    }

    @Override
    public boolean isDataValid() {
        return SafeDataProvider.provide(
                () -> performReadOperation(db -> db.getRegionsCount() > 1),
                false
        );
    }

    private SharedPreferences preferences() {
        return Prefs.settings(appContext);
    }

    @Override
    public boolean isDataExpired() {
        // A missing timestamp defaults to 0, so regions that were never refreshed are always
        // expired.
        long lastModTime = preferences().getLong(REGIONS_LAST_MOD_TIME, 0);
        return System.currentTimeMillis() > lastModTime + EXPIRE_TIME;
    }

    @Override
    public Runnable createUpdateDataTask() {
        return new UpdateRegionsTask();
    }

    private class UpdateRegionsTask extends BaseUpdateDBTask {
        @Override
        protected NetworkResponse<List<Region>> download() {
            return JijiApp.app().getApi().getRegions(this);
        }

        @Override
        protected void updateDB(List<Region> items) throws Exception {
            // throw null raises a NullPointerException. Empty or single-item lists are rejected,
            // matching isDataValid(), so run() falls back to onFail.
            if (null == items || items.size() <= 1) throw null;
            performWriteOperation(db -> db.updateRegions(items));
        }

        @Override
        protected void onSuccess(List<Region> items) {
            // saving time of last successful regions update
            preferences().edit()
                    .putLong(REGIONS_LAST_MOD_TIME, System.currentTimeMillis())
                    .apply();
        }

        @Override
        protected void onFail(boolean dataIsInvalid) {
            if (dataIsInvalid) {
                try {
                    String json = AssetsUtils.loadAssetsFile(appContext, ASSETS_FILE);
                    updateDB(parse(json, null));
                } catch (Exception e) {
                    JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                }
            }
        }

        @Override
        public List<Region> parse(String response, List<HttpHeader> headers) throws Exception {
            JSONObject jsonRoot = new JSONObject(response);
            JSONArray jsonRegions = jsonRoot.optJSONArray("regions");
            Map<Integer, Integer> levels = new HashMap<>();
            List<Region> regions = new ArrayList<>();
            for (int i = 0; i < jsonRegions.length(); i++) {
                JSONObject jsonRegion = jsonRegions.getJSONObject(i);
                // A missing parent_id becomes 0, which the code below treats as a root region.
                Region region = new Region(
                        jsonRegion.optInt("id"),
                        jsonRegion.optInt("parent_id", 0),
                        JSON.optString(jsonRegion, "name"),
                        JSON.optString(jsonRegion, "slug"),
                        jsonRegion.optBoolean("is_selectable", false),
                        jsonRegion.optBoolean("is_popular", false),
                        JSON.parseIntArray(jsonRegion.optJSONArray("category_ids"))
                );
                regions.add(region);
                // In this first pass a child gets a level only if its parent appeared earlier in
                // the array. Otherwise it is left for the later passes, which look for level 0.
                if (region.parentId == 0) {
                    // 1st level
                    region.level = 1;
                    levels.put(region.id, 1);
                } else {
                    Integer level = levels.get(region.parentId);
                    if (level != null) {
                        region.level = level + 1;
                        levels.put(region.id, level + 1);
                    }
                }
            }

            // If this array is missing or empty, the resolution passes and logging are skipped.
            // Unresolved regions then keep level 0 and every region keeps its own category ids.
            int[] cat_ids_3rd_level = JSON.parseIntArray(
                    jsonRoot.optJSONArray("third_level_region_category_ids")
            );
            if (cat_ids_3rd_level != null && cat_ids_3rd_level.length > 0) {
                // Up to three extra passes resolve children listed before their parents. For
                // example, with order C (parent B), B (parent A), A (root): the first pass sets
                // only A=1. Extra pass 1 sets B=2 and flags C. Extra pass 2 sets C=3, nothing is
                // flagged, and the loop stops.
                int attempts = 3;
                boolean updated = true;
                while (updated && attempts > 0) {
                    updated = false;
                    --attempts;
                    for (Region region: regions) {
                        if (region.level == 0) {
                            Integer level = levels.get(region.parentId);
                            if (level != null) {
                                region.level = level + 1;
                                levels.put(region.id, level + 1);
                            } else {
                                // updated means a region is still unresolved, not that something
                                // changed. The loop keeps going while any region lacks a known
                                // parent level, up to the attempt limit.
                                updated = true;
                            }
                        }
                    }
                }

                for (Region region: regions) {
                    // Regions still at level 0 after the passes have no chain to a root.
                    if (region.level == 0) {
                        // region is not attached to the tree, report it to the event log
                        JijiApp.app().getEventsManager().log(new Event.NonFatal(
                                new RuntimeException("Region is not in the tree hierarchy: "
                                        + region.id + " " + region.slug + " par: " + region.parentId)
                        ));
                    } else if (region.level != 1 && region.level != 2) {
                        // Regions at level three or deeper have their own category ids replaced by
                        // the same shared third-level array.
                        region.categoryIds = cat_ids_3rd_level;
                    }
                }
            }

            return regions;
        }
    }
}
