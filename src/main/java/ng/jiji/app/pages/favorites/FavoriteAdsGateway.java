/*
 * Network access for favorite ads: it loads one page of favorites with a GET and removes an ad
 * with a POST, both through HttpObjectRequest on the injected API service. Results go to the
 * caller's callback; only the load returns a cancellable handle.
 */
package ng.jiji.app.pages.favorites;

import ng.jiji.app.api.URL;
import ng.jiji.app.pages.advert.model.ChangeFavoriteResponse;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class FavoriteAdsGateway implements IFavoriteAdsGateway {
    private final IApiHttpService apiHttpService;
    private final IListParser<AdItem> adListParser;

    FavoriteAdsGateway(IApiHttpService apiHttpService, IListParser<AdItem> adListParser) {
        this.apiHttpService = apiHttpService;
        this.adListParser = adListParser;
    }

    @Override
    public ICancellable loadFavorites(int offset,
                                      int limit,
                                      INetworkRequestCallback<FavoriteAdsResponse> callback)
    {
        // The URL carries only the offset, while the response parser is given both offset and
        // limit.
        return HttpObjectRequest.withCustomParser(
                new FavoriteAdsResponse.Parser(adListParser, offset, limit)
        ).url(URL.FAVORITES(offset)).get().start(apiHttpService, callback);
    }

    @Override
    public void removeFromFavorites(long advertId, INetworkRequestCallback<ChangeFavoriteResponse> callback) {
        // The removal goes to the toggle endpoint with only the advert id in the body, and it
        // returns no handle, so it cannot be cancelled.
        JSONObject post = JSON.obj("advert_id", advertId);
        ChangeFavoriteResponse response = new ChangeFavoriteResponse(false, 1_000_000);
        HttpObjectRequest.withResponseObject(response)
                .url(URL.TOGGLE_FAVORITES())
                .post(post)
                .start(apiHttpService, callback);
    }
}
