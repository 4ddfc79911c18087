package ng.jiji.app.pages.premium.services;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;

/**
 * Base of the presenters that offer premium packages on a page.
 */
public abstract class BasePackagesPresenter<ViewT extends IBasePageView> extends BasePresenter<ViewT> {

    public BasePackagesPresenter(ViewT view) {
        super(view);
    }
}
