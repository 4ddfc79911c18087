/*
 * Data layer for favorite ads that combines the remote gateway with a local JSON cache. Remote
 * calls pass straight through to the gateway. Cache writes turn ads into JSON with the shared
 * parser and run on AsyncTask's serial executor, away from the caller's thread. Removal, reading
 * and filtering touch the cache directly on the calling thread. filterRemovedFavorites uses the
 * cache to decide which ads are still favorites.
 */
package ng.jiji.app.pages.favorites;

import android.os.AsyncTask;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.pages.advert.model.ChangeFavoriteResponse;
import ng.jiji.app.storage.interfaces.IFavoritesCache;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONObject;

class FavoritesModel implements IFavoritesModel {

    private final IFavoriteAdsGateway gateway;
    private final IFavoritesCache<JSONObject> cache;
    private final IListParser<AdItem> parser;

    FavoritesModel(IFavoriteAdsGateway gateway,
                   IFavoritesCache<JSONObject> cache,
                   IListParser<AdItem> parser)
    {
        this.cache = cache;
        this.gateway = gateway;
        this.parser = parser;
    }


    @Override
    public ICancellable loadFavoritesRemote(int offset,
                                            int limit,
                                            INetworkRequestCallback<FavoriteAdsResponse>
                                                    callback)
    {
        return gateway.loadFavorites(offset, limit, callback);
    }


    @Override
    public void removeFromFavoritesRemote(long advertId, INetworkRequestCallback<ChangeFavoriteResponse> callback) {
        gateway.removeFromFavorites(advertId, callback);
    }


    @Override
    public void saveFavoritesToCache(List<AdItem> ads, boolean replace) {
        // The serial executor runs tasks one at a time in submission order, so a replacing save
        // followed by an appending save takes effect in that order.
        AsyncTask.SERIAL_EXECUTOR.execute(
                () -> {
                               ArrayList<JSONObject> jsons = new ArrayList<>(ads.size());
                               // Serialization finishes before the cache is touched, so with
                               // replace the clear and refill happen together in one task.
                               parser.saveList(ads, jsons);

                               if (replace) cache.clear();

                               cache.addAll(jsons);
                           }
        );
    }


    @Override
    public void removeFromFavoritesCache(long advertId) {
        cache.remove(advertId);
    }


    @Override
    public List<AdItem> loadFavoritesFromCache() {
        List<JSONObject> cachedFavorites = cache.getAll();
        // Cached JSON goes back through the same parser that wrote it, so the parser's save and
        // parse formats must stay in step.
        return parser.parseList(cachedFavorites);
    }


    @Override
    public List<AdItem> filterRemovedFavorites(List<AdItem> items) {
        // Null or empty input is returned unchanged. Otherwise a new list keeps only ads whose id
        // is still cached; for example, 10 ads with 2 removed locally give 8.
        if (items == null || items.isEmpty())
            return items;

        return Stream.of(items)
                .filter(item -> cache.contains(item.getId()))
                .toList();
    }
}
