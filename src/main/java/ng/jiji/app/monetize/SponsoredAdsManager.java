/*
 * Builds ad pools for each screen from JSON arrays in the remote prefs. Each array entry names a
 * source, and its prefix picks the pool type: Facebook, AdMob web or AdMob. A pool is kept only if
 * it has no required flag or that flag is active. Every call parses afresh and creates new pool
 * instances, so callers should not expect shared pools between calls.
 */
package ng.jiji.app.monetize;

import android.content.Context;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.config.Flags;
import ng.jiji.monetize.BaseAdPool;
import ng.jiji.monetize.FBAdPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class SponsoredAdsManager implements ISponsoredAdsManager {

    /**
     * Prefixes are matched with startsWith, and "admob_web" also starts with "admob". Keep the web
     * check ahead of the plain one.
     */
    private static final String PREF_ADMOB = "admob";
    private static final String PREF_ADMOB_WEB = "admob_web";
    private static final String PREF_FB = "fb";

    private final Context appContext;
    private final ConfigProvider configProvider;

    @Inject
    public SponsoredAdsManager(Context appContext, ConfigProvider configProvider) {
        this.appContext = appContext;
        this.configProvider = configProvider;
    }

    /**
     * Returns null, not an empty map, if the prefs lookup throws or yields null. Callers of the
     * list, advert, seller, home and recommendation methods must handle null.
     */
    private HashMap<String, BaseAdPool> getBanners(String what) {
        HashMap<String, BaseAdPool> pools = null;
        try {
            JSONArray arr = configProvider.getPrefs().getJSONArray(what);
            if (arr != null) {
                pools = parsePools(arr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pools;
    }

    /**
     * The result is keyed by the full source string. A later entry with the same source replaces
     * the earlier pool. Entries without a source, or with an unknown prefix, are skipped. A
     * JSONException stops the loop and returns only the pools parsed before it.
     */
    private HashMap<String, BaseAdPool> parsePools(JSONArray arr) {
        HashMap<String, BaseAdPool> pools = new HashMap<>();
        try {
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject adConfig = arr.getJSONObject(i);
                if (!adConfig.isNull("source")) {
                    String source = adConfig.getString("source");

                    // Facebook and plain AdMob pools start fetching an ad right away; web pools
                    // are not preloaded here.
                    if (source.startsWith(PREF_FB)) {
                        BaseAdPool fbPool = new FBAdPool(appContext, adConfig);
                        if (!fbPool.hasRequiredFlag() || Flags.isActive(fbPool.getRequiredflag())) {
                            pools.put(source, fbPool);
                            fbPool.prepareNextAd(false);
                        }
                    } else if (source.startsWith(PREF_ADMOB_WEB)) {
                        BaseAdPool adMob = new AdMobWebPool(appContext, adConfig);
                        if (!adMob.hasRequiredFlag() || Flags.isActive(adMob.getRequiredflag())) {
                            pools.put(source, adMob);
                        }
                    } else if (source.startsWith(PREF_ADMOB)) {
                        BaseAdPool adMob = new AdMobPool(appContext, adConfig);
                        if (!adMob.hasRequiredFlag() || Flags.isActive(adMob.getRequiredflag())) {
                            pools.put(source, adMob);
                            adMob.prepareNextAd(false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pools;
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForCategory(String catId, String subCatId) {
        final HashMap<String, BaseAdPool> pools;
        JSONArray arr = configProvider.getPrefs()
                .getBannerSettingsForCategory(catId, subCatId);
        if (arr != null) {
            pools = parsePools(arr);
        } else {
            pools = new HashMap<>();
        }
        return pools;
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForLists() {
        return getBanners("android_ad_category");
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForRecommendations() {
        return getBanners("android_ad_home");
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForAdvert() {
        // Advert and seller share the "android_ad_advert" array, and home and recommendations
        // share "android_ad_home". They still get separate pool instances per call.
        return getBanners("android_ad_advert");
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForSeller() {
        return getBanners("android_ad_advert");
    }

    @Override
    public HashMap<String, BaseAdPool> defaultPoolForHome() {
        return getBanners("android_ad_home");
    }

}
