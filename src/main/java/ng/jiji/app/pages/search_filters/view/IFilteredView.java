package ng.jiji.app.pages.search_filters.view;

import ng.jiji.views.page.IPageContext;

/**
 * A page whose content the filters screen filters; the screen is started from its page context.
 */
public interface IFilteredView extends IPageContext {
}
