/*
 * Callbacks a presenter uses to drive the saved-searches screen: the list contents, loading and
 * error states, the empty block and the count.
 */
package ng.jiji.app.pages.favorites;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.search.SearchRequest;

public interface IFavoriteSearchesView extends IBasePageView {

    void showFavoriteSearches(List<? extends SearchRequest> searches);

    void showLoadingState(boolean loading);

    void restoreScrollPosition();

    void showEmptyBlock();

    void showSearchesCount(int count);

    void showLoadingError();
}
