/*
 * Result of a favorite toggle: the advert's and user's favorites counts plus the favorite state
 * that actually applies. It is created before the request with the requested state and the
 * advert's old count, and load then fills it from the reply.
 */
package ng.jiji.app.pages.advert.model;

import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONObject;

public class ChangeFavoriteResponse extends BaseApiResponse {

    private boolean requestedFavoriteState;
    private boolean actualFavoriteState;
    private int userFavoritesCount;
    private int advertFavCount;
    private int oldAdvertFavCount;

    public ChangeFavoriteResponse(boolean requestedFavoriteState, int oldAdvertFavCount) {
        super();
        this.requestedFavoriteState = requestedFavoriteState;
        this.oldAdvertFavCount = oldAdvertFavCount;
    }

    /**
     * Missing counts read as 0. An explicit is_fav wins; otherwise, with old count 5, a new count
     * of 6 or more means favorite, 4 or less means not, and 5 keeps the requested state. A missing
     * ad_fav_count therefore counts as a drop whenever the old count is at least 1.
     */
    @Override
    public void load(JSONObject json) {
        super.load(json);
        advertFavCount = json.optInt("ad_fav_count", 0);
        userFavoritesCount = json.optInt("fav_count", 0);
        if (json.has("is_fav")) {
            actualFavoriteState = json.optBoolean("is_fav", requestedFavoriteState);
        } else {
            // no explicit state: infer it from how the advert's favorites count changed
            if (this.advertFavCount >= this.oldAdvertFavCount + 1) {
                actualFavoriteState = true;
            } else if (this.advertFavCount <= this.oldAdvertFavCount - 1) {
                actualFavoriteState = false;
            } else {
                actualFavoriteState = requestedFavoriteState;
            }
        }
    }

    public int getUserFavoritesCount() {
        return userFavoritesCount;
    }

    public int getAdvertFavCount() {
        return advertFavCount;
    }

    public boolean isFavorite() {
        return actualFavoriteState;
    }

    public boolean getRequestedFavoriteState() {
        return requestedFavoriteState;
    }
}
