/*
 * Shows and dismisses the request-a-callback dialog, which is given the advert title and the
 * presenter passed in.
 */
package ng.jiji.app.pages.advert.interfaces;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.advert.presenters.RequestSellerCallBackDialogPresenter;

public interface IRequestSellerCallbackView extends IBasePageView {

    void showRequestToCallBackDialog(String adTitle, RequestSellerCallBackDialogPresenter<?> presenter);

    void dismissRequestToCallBackDialog();

}
