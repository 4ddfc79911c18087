/*
 * Keeps the categories dictionary in the shared dictionaries database current. It refreshes from
 * the API when the stored copy has fewer than two rows or the last successful refresh is more than
 * three days old. The base class runs UpdateCategoriesTask on its serial executor. The task
 * downloads and parses the category JSON, writes it, then stores the read-only category ids and
 * the refresh time in settings. If the download fails while the stored data is invalid, the
 * bundled categories.json asset is parsed and written instead, and no refresh time is recorded.
 */
package ng.jiji.app.storage.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.utils.AssetsUtils;
import ng.jiji.app.utils.SafeDataProvider;
import ng.jiji.categories.entities.Category;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpHeader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesDBUpdateManager
        extends DicsDBUpdateManager<List<Category>>
{

    /**
     * Three days is 259,200,000 ms.
     */
    private static final long EXPIRE_TIME = TimeUnit.DAYS.toMillis(3);
    private static final String CATEGORIES_LAST_MOD_TIME = "cat_mod";
    private static final String JSON_KEY = "categories";
    private static final String ASSETS_FILE = "categories.json";

    public CategoriesDBUpdateManager(Context appContext) {
        super(appContext);
    }

    @Override
    public boolean isDataValid() {
        // Data counts as valid only with at least two categories stored. The read is wrapped so
        // that false is the fallback value.
        return SafeDataProvider.provide(
                () -> performReadOperation(db -> db.getCategoriesCount() > 1),
                false
        );
    }

    private SharedPreferences preferences() {
        return Prefs.settings(appContext);
    }

    @Override
    public boolean isDataExpired() {
        // A missing timestamp defaults to 0, so a database that was never refreshed is always
        // expired: now > 0 + 259,200,000.
        long lastModTime = preferences()
                .getLong(CATEGORIES_LAST_MOD_TIME, 0);
        return System.currentTimeMillis() > lastModTime + EXPIRE_TIME;
    }

    @Override
    public Runnable createUpdateDataTask() {
        return new UpdateCategoriesTask();
    }

    private class UpdateCategoriesTask extends BaseUpdateDBTask {
        @Override
        protected NetworkResponse<List<Category>> download() {
            return JijiApp.app().getApi().getCategories(this);
        }

        @Override
        protected void updateDB(List<Category> items) throws Exception {
            // throw null raises a NullPointerException. Empty or single-item lists are rejected,
            // matching the threshold in isDataValid(), and run() then goes to onFail.
            if (null == items || items.size() <= 1) throw null;
            performWriteOperation(db -> db.updateCategories(items));
        }

        @Override
        protected void onSuccess(List<Category> items) {
            // making list of read only categories
            JSONArray roc = new JSONArray();
            for (Category c: items) {
                if (c.isReadOnly()) {
                    roc.put(c.id);
                }
            }
            // The refresh time is written only here, so data loaded from the asset fallback stays
            // expired and the next update tries the network again.
            preferences()
                    .edit()
                    .putString("cat_read_only", roc.toString())
                    .putLong(CATEGORIES_LAST_MOD_TIME, System.currentTimeMillis())
                    .apply();
        }

        @Override
        protected void onFail(boolean dataIsInvalid) {
            if (dataIsInvalid) {
                try {
                    String json = AssetsUtils.loadAssetsFile(appContext, ASSETS_FILE);
                    // No HTTP response exists here, so headers are passed as null.
                    updateDB(parse(json, null));
                } catch (Exception e) {
                    JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                }
            }
        }

        @Override
        public List<Category> parse(String response, List<HttpHeader> headers) throws Exception {
            JSONObject jsonRoot = new JSONObject(response);
            // optJSONArray returns null when the key is missing, and length() then throws, so
            // parsing fails for the caller.
            JSONArray jsonCategories = jsonRoot.optJSONArray(JSON_KEY);
            List<Category> categoriesList = new ArrayList<>();
            for (int i = 0; i < jsonCategories.length(); i++) {
                JSONObject jsonCat = jsonCategories.getJSONObject(i);
                Category category = new Category(jsonCat);
                categoriesList.add(category);
            }
            return categoriesList;
        }
    }
}
