/*
 * Declares the calls a home page view must accept: loading and error states, the category grid,
 * the advert list, scroll restore and jump to trending, and personal recommendations.
 */
package ng.jiji.app.pages.home.views;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.home.PersonalRecommendation;
import ng.jiji.bl_entities.list_item.CategoryItem;
import ng.jiji.bl_entities.list_item.IListItem;

public interface IHomeView extends IBasePageView {

	void showLoadingState(boolean loading);
	void showLoadingError();
	void showCategories(List<? extends CategoryItem> children);
	void showAdverts(List<? extends IListItem> items, boolean replace);

	void restoreScrollPosition();
	void scrollToTrending();

	void showRecommendations(List<PersonalRecommendation> recommendations);

}
