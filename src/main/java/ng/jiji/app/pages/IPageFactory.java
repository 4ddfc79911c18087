package ng.jiji.app.pages;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;

/**
 * Creates the page that shows a request.
 */
public interface IPageFactory {

    BasePage createPageForRequest(PageRequest request);
}
