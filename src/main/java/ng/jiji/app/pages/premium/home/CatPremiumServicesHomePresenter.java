/*
 * Presenter for the premium-services home screen. setInitialData builds a
 * CatPremiumServicesDataSource from the request parameters, and present reads it, so
 * setInitialData must run first. present maps the categories to title/key view models for the
 * view. When a promo banner exists, present starts a BannerLoadTask, built with the same view, on
 * the banner's image URL.
 */
package ng.jiji.app.pages.premium.home;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.premium.home.view.ICatPremiumServicesHomeView;
import ng.jiji.app.pages.premium.services.model.CatPremiumServicesDataSource;
import ng.jiji.app.pages.premium.services.view.PremiumCategoryViewModel;
import ng.jiji.app.promo.BannerLoadTask;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.promo.PromoBanner;

public class CatPremiumServicesHomePresenter extends BasePresenter<ICatPremiumServicesHomeView> {

    private CatPremiumServicesDataSource model;

    public CatPremiumServicesHomePresenter(ICatPremiumServicesHomeView view) {
        super(view);
    }

    public void setInitialData(PageRequest request) {
        model = new CatPremiumServicesDataSource(request.getParams(), null);
    }

    /**
     * The category list is rebuilt on every call, and a new banner task starts each time a banner
     * exists. The page calls this again on configuration changes.
     */
    public void present() {
        List<PremiumCategoryViewModel> list = Stream.of(model.getCategoryList())
                .map(it -> new PremiumCategoryViewModel(it.getTitle(), it.getKey()))
                .toList();
        view.showCategories(list);
        PromoBanner banner = model.getPromoBanner();
        if (banner != null) {
            final BannerLoadTask task = new BannerLoadTask(view, banner);
            task.execute(banner.getImageUrl());
        }
    }

    /**
     * The category key arrives from the tag of the clicked category view. The view opens the
     * resulting request.
     */
    public void premiumServicesRequest(String category){
        PageRequest request = RequestBuilder.makePremiumServices(category);
        view.open(request);
    }
}
