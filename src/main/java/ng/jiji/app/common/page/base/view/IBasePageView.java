/*
 * Extends the base view contract so a page view supplies navigation callbacks and opens page
 * requests.
 */
package ng.jiji.app.common.page.base.view;

import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.api.PageRequest;
import ng.jiji.base.view.IBaseView;

public interface IBasePageView extends IBaseView {

    NavigateCallbacks callbacks();
    void open(PageRequest request);

}
