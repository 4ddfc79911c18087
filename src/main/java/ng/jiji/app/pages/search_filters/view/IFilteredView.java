package ng.jiji.app.pages.search_filters.view;

import ng.jiji.views.page.IPageContext;

/**
 * A page whose content the filters screen filters; the screen is started from its page context.
 */
public interface IFilteredView extends IPageContext {

    /**
     * How many filters the page's request applies now (shown on the search bar's filter button).
     */
    int getAppliedFiltersCount();
}
