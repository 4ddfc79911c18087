/*
 * Asks the server which saved searches have new matching ads and stores one notification per
 * search that has matches. Each notification links to the search re-run from the server's
 * "date_from" onward and carries a short text description built by singleLineDescription. Errors
 * are caught and printed.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;

import java.util.ArrayList;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobCheckNewResultsForSavedSearches extends BaseJob {
    public JobCheckNewResultsForSavedSearches(Context appContext) {
        super(appContext);
    }

    /**
     * Builds a comma-separated summary from the category title, the readable search parameters and
     * the region title, skipping any part that is null or empty. For example category "Cars",
     * params "Toyota" and region "Lagos" give "Cars, Toyota, Lagos". Ids of zero or below skip the
     * provider lookups. A category lookup failure is logged as a non-fatal event, while a region
     * failure is only printed.
     */
    private static String singleLineDescription(SearchRequest r) {
        StringBuilder sb = new StringBuilder();
        try {
            String categoryTitle = null;
            if (r.getCategoryId() > 0) {
                 categoryTitle = JijiApp.app().getCategoriesProvider().getCategoryTitle(r.getCategoryId());
            }
            if (categoryTitle != null) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(categoryTitle);
            }
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }
        SearchRequestConverter converter = new SearchRequestConverter();
        String params = converter.toUserReadableString(r);
        if (params != null && !params.isEmpty()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(params);
        }
        try {
            String region = null;
            if (r.getRegionId() > 0) {
                region = JijiApp.app().getRegionsProvider().getRegionTitle(r.getRegionId(), null);
            }
            if (region != null) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(region);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void run() {
        try {
            JSONResponse response = JijiApp.app().getApi().getSubscriptionNewAds();
            if (response == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.statusCode >= 400) {
                throw new JijiService.HttpException(response.statusCode);
            }
            if (response.data == null) {
                throw new JijiService.HttpException(500);
            }
            if (response.data.optString("status", "").equals("error")) {
                throw new JijiService.HttpException(500);
            }

            // Either "results" or "result" is accepted, and if both are absent the length call
            // throws into the catch.
            JSONArray items = response.data.optJSONArray("results");
            if (items == null) {
                items = response.data.optJSONArray("result");
            }

            if (items.length() == 0) {
                return;
            }

            ArrayList<Notification> notifications = new ArrayList<>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                int matchedCount = item.optInt("matched_count", 0);
                // Searches with no new matches are skipped, so the list can end up empty even when
                // items is not.
                if (matchedCount > 0) {
                    SearchRequestConverter converter = new SearchRequestConverter();
                    SearchRequest r = converter.fromJSON(item.optJSONObject("search_params"));
                    // Setting the start date makes the deep link show only ads from the
                    // server-given date onward, not the whole saved search.
                    r.setStartDate(item.optLong("date_from"));
                    Notification n = new Notification(item, Notification.Type.SEARCH_RESULTS);
                    n.info.putString("title", "See new " + item.optInt("matched_count", 0) + " ads");
                    n.info.putString("link", converter.createDeepLink(r));
                    n.info.putString("text", singleLineDescription(r));
                    n.info.putString("action", "new_adverts_on_user_searches");
                    notifications.add(n);
                }
            }

            // The database is touched only when at least one search matched.
            if (!notifications.isEmpty()) {
                DBHelper db = new DBHelper(appContext);
                db.addNotifications(notifications);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
