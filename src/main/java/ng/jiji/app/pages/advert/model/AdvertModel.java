/*
 * Implements the whole IAdvertModel contract on top of app-wide services reached through
 * JijiApp.app(): the API client, category and region providers, favorites cache, events manager
 * and premium badge manager. Network loads pass their callback straight to those services, while
 * loadFavoriteState and toggleFavoriteState run on the inherited executor and post results back
 * through the inherited handler. toggleFavoriteState keeps the local favorites cache in step with
 * the state the server reports. The static parseTitle builds a readable label for a page from its
 * layout.
 */
package ng.jiji.app.pages.advert.model;

import android.content.Context;

import java.io.File;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.Parsers;
import ng.jiji.base.model.BaseModel;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.badge.PremiumBadges;
import ng.jiji.categories.entities.Category;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.files.FileDestination;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public abstract class AdvertModel extends BaseModel implements IAdvertModel {

    /**
     * Used for string resources and for creating CV download files.
     */
    protected Context appContext;

    protected AdvertModel(Context appContext) {
        super();
        this.appContext = appContext;
    }

    /**
     * Picks a label by currentPage.layout_2: fixed layouts map to fixed strings, the adverts
     * layouts build a search summary and the seller-ads layout uses the user_name param. An
     * exception, an unmatched layout or a seller page without user_name drops to the prevPage
     * fallback, and null is returned when that finds nothing either.
     */
    public static String parseTitle(PageRequest currentPage, PageRequest prevPage) {

        String title = null;

        // A null currentPage goes straight to the prevPage fallback.
        if (currentPage != null) {
            try {
                if (currentPage.layout_2 == R.layout.fragment_ad) {
                    return "Previous advert";
                } else if (currentPage.layout_2 == R.layout.fragment_categories) {
                    return "Home page";
                } else if (currentPage.layout_2 == R.layout.fragment_lp_ads) {
                    return "Landing page";
                } else if (currentPage.layout_2 == R.layout.fragment_dynamic_ads) {
                    return "Hot deals";
                } else if (currentPage.layout_2 == R.layout.fragment_my_ads) {
                    return "My adverts";
                } else if (currentPage.layout_2 == R.layout.fragment_favorites) {
                    return "Favorites";
                } else if (currentPage.layout_2 == R.layout.fragment_adverts || currentPage.layout_2 == R.layout.fragment_adverts_top_category) {
                    // Parts join as 'Search: query', then ', category', then ' in region', each
                    // separator only after earlier text; query phone, category Cars, region Lagos
                    // gives 'Search: phone, Cars in Lagos', region alone gives 'Lagos'. With none
                    // of them an empty string is returned, not the fallback.
                    StringBuilder title1 = new StringBuilder();
                    if (currentPage.getUserExtra() != null) {
                        title1.append("Search: ");
                        title1.append(currentPage.getUserExtra());
                    }
                    Category category;
                    int catId = currentPage.getId();
                    // Ids of zero or below mean none, so the provider is not asked.
                    if (catId > 0) {
                        category = JijiApp.app().getCategoriesProvider().getCategory(catId);
                    } else {
                        category = null;
                    }
                    if (category != null) {
                        if (title1.length() > 0) title1.append(", ");
                        title1.append(category.name);
                    }
                    int regionId = currentPage.getRegionId();
                    Region region;
                    if (regionId > 0) {
                        region = JijiApp.app().getRegionsProvider().getRegion(regionId);
                    } else {
                        region = null;
                    }
                    if (region != null) {
                        if (title1.length() > 0) {
                            title1.append(" in ");
                        }
                        title1.append(region.name);
                    }
                    return title1.toString();
                } else if (currentPage.layout_2 == R.layout.fragment_seller_ads) {
                    JSONObject data = currentPage.getParams();
                    // Without a non-null user_name this branch returns nothing and control reaches
                    // the prevPage fallback.
                    if (data != null && !data.isNull("user_name")) {
                        return data.getString("user_name") + "'s Ads";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // fall back to the title of the previous page's first item
        if (prevPage != null) {
            try {
                // Only the first item is read; an empty list or a non-JSONObject item throws and
                // is caught below, leaving title null.
                JSONObject item = (JSONObject) prevPage.getData().get(0);
                int catId = item.optInt("category_id", 0);
                // The category title wins; the item's own title is used only when category_id is
                // absent or not positive, or the provider returns null.
                if (catId > 0) {
                    title = JijiApp.app().getCategoriesProvider().getCategoryTitle(catId);
                }
                if (title == null) {
                    title = item.getString("title");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return title;

    }

    @Override
    public void loadAdvert(int advertId, String[] urls, String cachedData, INetworkRequestCallback<AdvertResponse> callback) {
        // urls needs at least two entries, as the first two are passed on; session UTMs and the
        // count of viewed adverts go with the request, and AdvertResponse.Parser reads the body.
        JijiApp.app().getApi().advert(advertId, urls[0], urls[1], cachedData,
                JijiApp.app().getSessionManager().getUTMs(),
                JijiApp.app().getGlobalViewsTracker().getViewedAdvertsCount(),
                new AdvertResponse.Parser(), callback);
    }

    @Override
    public void downloadCV(int cvId, String newFileName, OnFinish callback) {
        // Creates the file under the given name with a .pdf extension and passes it to the API
        // call as the download destination.
        File file = FileUtils.createFileForDownload(appContext, newFileName, ".pdf");
        FileDestination destination = new FileDestination(file);
        JijiApp.app().getApi().downloadCV(cvId, destination, callback);
    }

    @Override
    public void trackEvent(Event event) {
        JijiApp.app().getEventsManager().log(event);
    }

    @Override
    public String getString(int resId, Object... args) {
        // Formats the resource with args through the application context.
        return appContext.getString(resId, args);
    }

    @Override
    public void loadFavoriteState(int advertId, IBaseRequestCallback<Boolean> callback) {
        // The cache lookup runs on the executor and the result is posted through handler, always
        // with status S_OK.
        getExecutorService().execute(() -> {
            boolean favState = JijiApp.app().getFavoritesCache().contains(advertId);
            handler.post(() -> {
                callback.onResult(new BaseResponse<>(favState, Status.S_OK));
            });
        });
    }

    @Override
    public void loadPremiumBadgeParams(IBaseRequestCallback<PremiumBadges> callback) {
        // Wraps whatever the badge manager delivers in an S_OK response; no failure path exists
        // here.
        JijiApp.app().getPremiumBadgeManager().loadPremiumBadgeParams(params -> {
            callback.onResult(new BaseResponse<>(params, Status.S_OK));
        });
    }

    @Override
    public AdItem getEditableAdItem(Ad ad) {
        AdItem item = Parsers
                .forAd()
                .toAdEditableItem(ad);
        return item;
    }

    @Override
    public void toggleFavoriteState(int advertId, Ad justLoadedAd, INetworkRequestCallback<ChangeFavoriteResponse> callback) {
        // Read on the calling thread before the task starts; justLoadedAd must not be null.
        int advertFavCount = justLoadedAd.getFavCount();
        getExecutorService().execute(() -> {
            // The requested state is the opposite of current cache membership: a cached advert is
            // asked to be removed.
            boolean newFavorite = !JijiApp
                    .app()
                    .getFavoritesCache()
                    .contains((long) advertId);
            // Carries the requested state and old count into the call; ChangeFavoriteResponse.load
            // uses both when the reply lacks is_fav.
            ChangeFavoriteResponse defaultResponse = new ChangeFavoriteResponse(newFavorite, advertFavCount);
            NetworkResponse<ChangeFavoriteResponse> response = JijiApp
                    .app()
                    .getApi()
                    .toggleFavorite(JSON.obj("advert_id", (long) advertId), defaultResponse);
            // The cache follows the state the response reports, not the requested one; on failure
            // it is left unchanged.
            if (response.isSuccess()) {
                if (response.getResult().isFavorite()) {
                    JijiApp
                            .app()
                            .getFavoritesCache()
                            .add(Parsers.forAd().toJSON(justLoadedAd));
                } else {
                    JijiApp
                            .app()
                            .getFavoritesCache()
                            .remove((long) advertId);
                }
            }
            // The callback gets the response whether or not it succeeded.
            handler.post(() -> callback.onResult(response));
        });
    }

    @Override
    public JSONObject serializeAd(Ad ad) {
        // Same serializer toggleFavoriteState uses to store an advert in the favorites cache.
        return Parsers.forAd().toJSON(ad);
    }

    @Override
    public String provideCVFileName(int advertId) {
        // Built from the advert id only; downloadCV passes the .pdf extension separately.
        return FileUtils.formNewFileName(String.valueOf(advertId));
    }
}
