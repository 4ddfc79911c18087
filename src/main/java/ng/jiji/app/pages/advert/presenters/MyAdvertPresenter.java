/*
 * Presenter for the owner's own view of an advert. It hides the buyer-facing sections, offers no
 * advert actions, and adds owner-only sections: an "unchanged" notice, a phone hint and a CTR
 * promo. The related listing under the advert shows the owner's other active ads or, for a job
 * advert, the CVs applied to it. A parser that drops repeated items filters that listing. The
 * "unchanged" text is read from the request in setInitialData and cleared once onFullAdvertShown
 * displays it, so its section counts as visible only until then.
 */
package ng.jiji.app.pages.advert.presenters;

import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.pages.advert.interfaces.IMyAdvertView;
import ng.jiji.app.pages.advert.model.IMyAdvertModel;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.ad_list.UniqueAdItemListParser;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.json.JSON;

public class MyAdvertPresenter extends BaseAdvertRelatedAdsPresenter<IMyAdvertView, IMyAdvertModel> {

    /**
     * Holds the text of the request's "unchanged" param, or null when that param is absent or the
     * text was already shown; MY_AD_UNCHANGED visibility depends only on this being non-null.
     */
    private String advertIsNotModifiedInfo;

    public MyAdvertPresenter(IMyAdvertView view, IMyAdvertModel model, IListingCTRTracker ctrTracker) {
        super(view, model, ctrTracker);
    }

    @Override
    public void setInitialData(PageRequest request,
                               Bundle restoredInstanceState,
                               Bundle savedInstanceState) {
        super.setInitialData(request, restoredInstanceState, savedInstanceState);

        // The request may have no params; in that case no unchanged notice is ever shown.
        advertIsNotModifiedInfo = request.getParams() == null ? null : JSON.optString(request.getParams(), "unchanged");
    }

    @Override
    protected void showNoMoreAds() {
        // For a job advert the listing holds applied CVs, so the "no active ads" block is shown
        // only for ordinary adverts that found nothing.
        if (!hasAds() && !isJob()) {
            view.showNoActiveAdsBlock();
        }
    }

    @Override
    protected void onFullAdvertShown() {
        super.onFullAdvertShown();

        // Clearing the text right after showing it makes the notice one-time, and
        // shouldDisplaySection(MY_AD_UNCHANGED) turns false from then on.
        if(advertIsNotModifiedInfo!=null && shouldDisplaySection(AdSection.MY_AD_UNCHANGED)) {
            view.showAdUnchangedMessage(advertIsNotModifiedInfo);
            advertIsNotModifiedInfo = null;
        }
    }

    @Override
    protected Set<AdvertAction> getAllowedAdvertActions() {
        // The empty set means the owner gets no advert actions on this page.
        return new HashSet<>();
    }

    @Override
    public boolean shouldDisplaySection(AdSection section) {
        switch (section) {
            // Buyer-side sections make no sense on the owner's own advert.
            case INPAGE_CHAT:
            case REQUEST_CALLBACK:
            case BUYER_ATTENTION:
                return false;

            case MY_AD_UNCHANGED:
                return advertIsNotModifiedInfo != null;

            case CHANGE_PHONE_HINT:
                return JijiApp.app().getProfileManager().isUserUnreachable();

            case MY_AD_PROMO_CTR:
                // The promo appears only for the owner's best-CTR ad that is not already marked
                // top.
                return ad.isMostCtrAd() && !ad.isTop();

            default:
                return super.shouldDisplaySection(section);
        }
    }

    @Override
    protected boolean isSectionHiddenWhileLoading(AdSection section) {
        // Only these four sections render before loading ends; every other section stays hidden
        // until it finishes.
        switch (section) {
            case MY_AD_UNCHANGED:
            case CHANGE_PHONE_HINT:
            case MY_AD_PROMO_CTR:
            case ADVERT_INFO:
                return false;
        }
        return true;
    }

    @Override
    protected List<AdSection> getOrderedAdvertSections() {
        // The list order is the on-page order, with the phone hint above the advert info.
        return Lists.newArrayList(
                AdSection.CHANGE_PHONE_HINT,
                AdSection.ADVERT_INFO,
                AdSection.MY_AD_PROMO_CTR,
                AdSection.MY_AD_EDIT_BUTTONS,
                AdSection.MY_AD_UNCHANGED,
                AdSection.ATTRIBUTES,
                AdSection.DESCRIPTION,
                AdSection.POST_SIMILAR,
                AdSection.SIMILAR_ADS_HEADER
                );
    }

    @Override
    public void phoneLinkClick(Uri telPhoneUri) {
        view.call(telPhoneUri);
    }



    @Override
    protected ICancellable loadAds(int startAdIndex, INetworkRequestCallback<BaseAdList> callback) {
        // Both branches page from startAdIndex by adsCount and share one cached parser; job
        // adverts fetch the CVs applied to advertId, and all other adverts fetch the owner's
        // active ads.
        if(isJob())
            return model.loadMyJobAppliedCVs(advertId, startAdIndex, adsCount, getAdvertListParser(), callback);
        return model.loadMyActiveAds(startAdIndex, adsCount, getAdvertListParser(), callback);
    }

    @Override
    protected void onFirstAdsPageShown() {
        super.onFirstAdsPageShown();

        // The listing name follows the kind of items loaded, so it matches the branch taken in
        // loadAds.
        if(isJob())
            listingName = "applied_cvs";
        else
            listingName = "my_ads";
    }

    @Override
    protected int getHeaderTitle() {
        if(isJob())
            return R.string.cvs_applied_to_your_job;
        else
            return R.string.your_related_ads;
    }

    @Override
    protected IListParser<AdItem> getAdvertListParser() {
        // The parser is built once and then reused. Its uniqueness set starts with the advert's
        // own id and the ids already in ads, so those items are skipped. For example, advertId 42
        // with loaded ads 7 and 9 gives {42, 7, 9}.
        if (parser == null) {
            Set<Long> uniqueness = new HashSet<>();
            uniqueness.add((long) advertId);
            if(ads != null) {
                uniqueness.addAll(Stream.of(ads).map(AdItem::getId).toList());
            }
            if(isJob()) {
                // Applied CVs use the plain item parser, and the owner's own ads use the editable
                // one.
                parser = new UniqueAdItemListParser(uniqueness, Parsers.forAdItem());
            } else {
                parser = new UniqueAdItemListParser(uniqueness, Parsers.forEditableAdItem());
            }
        }
        return parser;
    }

    @Override
    protected boolean handleForbiddenAdvert() {
        return false;
    }
}
