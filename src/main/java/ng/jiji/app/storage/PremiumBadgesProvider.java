/*
 * Supplies premium badge display parameters, kept as JSON in private shared preferences with an
 * expiry seven days after each save. Reads prefer unexpired stored data. When that is absent, they
 * fall back to stored data of any age, then to the bundled premium_badges.json asset. Fresh data
 * comes either from a blocking API call in ensureBadgeValuesReady or from an asynchronous request
 * started by loadPremiumBadgeParams. The JSON is parsed with Gson into PremiumBadges, and the
 * badge slug of each AdItem selects its parameters.
 */
package ng.jiji.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.JijiApp;
import ng.jiji.app.utils.AssetsUtils;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadges;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

@Singleton
public class PremiumBadgesProvider {
    /**
     * The expiry time stored next to the badges JSON is save time plus this value.
     */
    private final static long EXPIRATION_TIME_MS = TimeUnit.DAYS.toMillis(7);
    private final static String PREMIUM_BADGE_PREFERENCES = "premium_badge";
    private final static String BADGES = "badges";
    private final static String EXPIRATION = "expiration";
    private final static String ASSETS_FILE = "premium_badges.json";

    private Context appContext;

    @Inject
    public PremiumBadgesProvider(Context context) {
        appContext = context;
    }

    private SharedPreferences prefs(){
        return appContext.getSharedPreferences(PREMIUM_BADGE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void saveBadgeLocal(JSONObject badges) {
        SharedPreferences prefs = prefs();
        prefs.edit()
                .putString(BADGES, badges.toString())
                .putLong(EXPIRATION, System.currentTimeMillis() + EXPIRATION_TIME_MS)
                .apply();
    }

    /**
     * Valid means both keys are present and the expiry has not passed, using the same boundary as
     * loadBadgeLocal, where now equal to expiry still counts as valid.
     */
    public boolean isBadgesCacheValid() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.contains(BADGES)
                && prefs.contains(EXPIRATION)
                && prefs.getLong(EXPIRATION, 0) >= System.currentTimeMillis();
    }

    /**
     * With checkExpiration true, it returns only unexpired stored JSON and never reads the asset.
     * With false, it ignores expiry and then falls back to the asset. Every failure gives null.
     */
    private JSONObject loadBadgeLocal(boolean checkExpiration) {
        JSONObject result = null;
        try {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                if (!checkExpiration
                        || System.currentTimeMillis() <= prefs.getLong(EXPIRATION, 0)) {
                    String s = prefs.getString(BADGES, null);
                    if (s != null && !s.isEmpty())
                        result = new JSONObject(s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == null && !checkExpiration) {
            try {
                result = AssetsUtils.loadJSONFromAssets(appContext, ASSETS_FILE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Blocks on a network request when the cache is expired, so it must not run on the main
     * thread. It returns true for fresh cache or a 200 response, and otherwise true only if stale
     * or asset data exists.
     */
    public boolean ensureBadgeValuesReady() {
        if (loadBadgeLocal(true) != null)
            return true;
        try {
            JSONResponse response = JijiApp.app().getApi().getPremiumBadges();
            if (response.statusCode == 200) {
                // Only a 200 status is stored. Other codes fall through to the stale or asset
                // fallback.
                saveBadgeLocal(response.data);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadBadgeLocal(false) != null;
    }

    private PremiumBadges parseBadges(JSONObject json) {
        return json != null ? new Gson().fromJson(json.toString(), PremiumBadges.class) : null;
    }

    /**
     * Calls the listener at most once, with fresh data, or else with stale or asset data. When
     * nothing local is found the listener is never called, and the listener is not notified after
     * the refresh.
     */
    public void loadPremiumBadgeParams(OnPremiumBadgesLoadListener listener) {
        JSONObject premiumBadges = loadBadgeLocal(true);
        if (premiumBadges != null) {
            listener.onLoad(parseBadges(premiumBadges));
        } else {
            if ((premiumBadges = loadBadgeLocal(false)) != null) {
                listener.onLoad(parseBadges(premiumBadges));
            }
            // Runs only when the cache has expired. It starts an asynchronous refresh without
            // waiting for it.
            updateBadges();
        }
    }

    private PremiumBadges loadPremiumBadgeParamsLocal() {
        // loadBadgeLocal(false) already tries the asset, so the asset load below runs only if that
        // attempt also gave null.
        JSONObject premiumBadges = loadBadgeLocal(false);
        if (premiumBadges == null) {
            try {
                premiumBadges = AssetsUtils.loadJSONFromAssets(appContext, ASSETS_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (premiumBadges != null) {
            return parseBadges(premiumBadges);
        }
        return null;
    }

    private void updateBadges() {
        JijiApp.app().getApi().getPremiumBadges((badgesJson, status) -> {
            if (status == Status.S_OK && badgesJson != null) {
                // A successful response is saved through the application's premium badge manager
                // rather than passed to any listener.
                JijiApp.app().getPremiumBadgeManager().saveBadgeLocal(badgesJson);
            }
        });
    }

    /**
     * Loads and parses badges once for the whole collection. It skips items that aren't AdItem,
     * items that already have parameters, and items whose badge or slug is missing or empty.
     */
    public <T extends IListItem> void providePremiumBadgeParams(Collection<T> adItems) {
        if (adItems == null || adItems.isEmpty()) {
            return;
        }
        PremiumBadges premiumBadges = loadPremiumBadgeParamsLocal();
        if (premiumBadges != null) {
            for (T obj : adItems) {
                if (obj instanceof AdItem) {
                    AdItem adItem = ((AdItem) obj);
                    if (adItem.getBadgeParams() == null) {
                        Badge badge = adItem.getBadge();
                        if (badge == null) continue;
                        String key = badge.getSlug();
                        if (key != null && !key.isEmpty()) {
                            adItem.setBadgeParams(premiumBadges.getParamsByKey(key));
                        }
                    }
                }
            }
        }
    }

    /**
     * All guards run before any preference or asset read, so items that already have parameters or
     * lack a slug cost nothing.
     */
    public void providePremiumBadgeParams(AdItem item) {
        if (item == null || item.getBadgeParams() != null) return;
        Badge badge = item.getBadge();
        if (badge == null) return;
        String key = badge.getSlug();

        if (key == null || key.isEmpty()) return;

        PremiumBadges premiumBadges = loadPremiumBadgeParamsLocal();
        if (premiumBadges != null) {
            item.setBadgeParams(premiumBadges.getParamsByKey(key));
        }
    }

    /**
     * Callback for loadPremiumBadgeParams. It receives parsed badges, which can be null only if
     * Gson returns null.
     */
    public interface OnPremiumBadgesLoadListener {
        void onLoad(PremiumBadges premiumBadges);
    }
}
