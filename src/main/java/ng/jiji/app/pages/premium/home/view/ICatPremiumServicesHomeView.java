/*
 * View contract used by the premium home presenter. It combines base page and banner callbacks
 * with request opening and category display.
 */
package ng.jiji.app.pages.premium.home.view;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.premium.services.view.PremiumCategoryViewModel;
import ng.jiji.app.promo.IBannerView;

public interface ICatPremiumServicesHomeView extends IBasePageView, IBannerView {

    void open(PageRequest request);

    void showCategories(List<PremiumCategoryViewModel> categories);
}
