/*
 * Callbacks the favorites presenter uses to render favorite ads, the total count, and loading and
 * error states, and to send a sold ad to a page of similar ads.
 */
package ng.jiji.app.pages.favorites;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.ad.AdItem;

interface IFavoritesView extends IBasePageView {

    void showFavorites(List<AdItem> favorites);

    void openSoldAdvertSimilars(AdItem soldAd, PageRequest similarAdsRequest);

    void showLoadingState(boolean loading);

    void restoreScrollPosition();

    void showEmptyBlock();

    void showTotalCount(int count);

    void showLoadingError();
}
