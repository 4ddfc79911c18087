package ng.jiji.app.pages.advert.views;

import android.content.Context;
import android.view.View;

import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.IMyAdvertView;
import ng.jiji.app.pages.advert.model.MyAdvertModel;
import ng.jiji.app.pages.advert.presenters.MyAdvertPresenter;
import ng.jiji.app.pages.advert.sections.IAdvertSectionViewFactory;
import ng.jiji.app.pages.advert.sections.MyAdUnchangedViewHolder;
import ng.jiji.app.pages.advert.sections.MyAdvertSectionViewFactory;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.views.cells.TypedViewHolder;

import org.json.JSONObject;

/**
 * The page of the user's own advert: its sections come from MyAdvertSectionViewFactory, its
 * clicks go to MyAdvertPresenter, and the edit panel's buttons edit, renew (or publish, or
 * reactivate), close or top the advert.
 */
public class MyAdvertPage extends BaseAdvertPage implements IMyAdvertView {

    private MyAdvertPresenter presenter;
    private AdvertManager advertManager;

    /**
     * Built on first call, with the application context, like the seller's advert page.
     */
    @Override
    public MyAdvertPresenter presenter() {
        if (presenter == null) {
            Context appContext = getApplicationContext();
            presenter = new MyAdvertPresenter(this,
                    new MyAdvertModel(appContext),
                    new ListingCTRTracker(appContext, JijiApp.app().getImpressionsStorage()));
        }
        return presenter;
    }

    @Override
    protected IAdvertSectionViewFactory createViewFactory(Ad model) {
        return new MyAdvertSectionViewFactory(list, model, this)
                .withImageLoader(getImageLoader())
                .withIconAttributesLoader(getAttributeIconLoader())
                .withTopCategory(presenter().getTopCategoryId());
    }

    /**
     * Own adverts offer no actions in popups.
     */
    @Override
    public void showPopupWithAction(String action) {
    }

    @Override
    public void showNoActiveAdsBlock() {
        TypedViewHolder block = createViewFactory(presenter().getAd()).createAdSectionView(AdSection.NO_ACTIVE_ADS);
        if (block != null) {
            adapter.addHeader(block);
        }
    }

    @Override
    public void showAdUnchangedMessage(String message) {
        views.update(AdSection.MY_AD_UNCHANGED, MyAdUnchangedViewHolder.class, holder -> holder.fill(message));
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.MY_ADS;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Ad ad = presenter().getAd();
        if (ad == null) {
            super.onClick(v);
            return;
        }
        if (id == R.id.editad) {
            open(RequestBuilder.makeEditAd(presenter().getAdvertId()));
        } else if (id == R.id.renewad) {
            getAdvertManager().reactivateOrRenewAd(Parsers.forAd().toAdItem(ad), new AdvertManager.OnRenewAdResultListener() {
                @Override
                public void onAdRenew(AdItem item, Status status) {
                    if (!isFinishing()) {
                        showInstantMessage(1000, R.string.pages1_advert_renewed);
                        presenter().retryLoad();
                    }
                }

                @Override
                public void onAdRenewFailed(String error, Status status) {
                    if (!isFinishing()) {
                        showInstantMessage(2000, error == null ? getString(R.string.connection_error) : error);
                    }
                }

                @Override
                public void onAdRenewPremiumRequired(AdItem item, JSONObject payload) {
                    if (!isFinishing()) {
                        getAdvertManager().onTopAd(ad);
                    }
                }

                @Override
                public void onAdRenewPremiumRecommended(AdItem item) {
                    // the ad is renewed all the same; the TOP offer was declined or unavailable
                    onAdRenew(item, Status.S_OK);
                }
            });
        } else if (id == R.id.closead) {
            getAdvertManager().closeAd(Parsers.forAd().toAdItem(ad), closed -> {
                if (!isFinishing()) {
                    presenter().retryLoad();
                }
            });
        } else if (id == R.id.topad) {
            getAdvertManager().onTopAd(ad);
        } else if (id == R.id.change_phone_block) {
            open(RequestBuilder.makePhoneSettings(null));
        } else {
            super.onClick(v);
        }
    }

    private AdvertManager getAdvertManager() {
        if (advertManager == null) {
            advertManager = new AdvertManager(callbacks);
        }
        return advertManager;
    }
}
