package ng.jiji.app.pages.advert.presenters;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.pages.advert.interfaces.IAdvertView;
import ng.jiji.app.pages.advert.model.AdvertResponse;
import ng.jiji.app.pages.advert.model.IAdvertModel;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.ad.badge.PremiumBadges;
import ng.jiji.utils.texts.Strings;

import org.json.JSONObject;

/**
 * Presenter for an advert page. It holds the ad and its ids, loads the full ad when only a partial
 * one is known, and drives the favourite state and the premium badge display.
 */
public abstract class BaseAdvertPresenter<IView extends IAdvertView, IModel extends IAdvertModel> extends BasePresenter<IView> {

    public static final String ARG_ID = "id";

    public static final String ARG_CATEGORY = "category";

    public static final String ARG_SUB_CATEGORY = "subcategory";

    public static final String ARG_REFERRAL = "referral";

    protected int userId = 0;
    private boolean isLoadingAd = false;
    protected int advertId = 0;
    protected int topCategory = 0;
    protected int category = 0;
    private String[] referral;
    protected Ad ad;
    protected IModel model;
    private boolean isLoadingFav = false;

    private PremiumBadges premiumBadges;

    BaseAdvertPresenter(IView view, IModel model) {
        super(view);

        this.model = model;
    }

    abstract protected Set<AdvertAction> getAllowedAdvertActions();

    /**
     * advertId is resolved in order from args, the page request id, then saved state, each only
     * while the id is still not positive. Referral defaults to "adslist" and "0" when args carry
     * none. A cached ad in the request's first data entry is parsed so it can be shown before the
     * network load. A parse failure only leaves ad unset.
     */
    public void setInitialData(PageRequest data, Bundle savedInstanceState, Bundle args) {
        if (args != null) {
            advertId = args.getInt(ARG_ID, 0);
            topCategory = args.getInt(ARG_CATEGORY, 0);
            category = args.getInt(ARG_SUB_CATEGORY, 0);
            referral = args.getStringArray(ARG_REFERRAL);
        }

        if (referral == null) {
            referral = new String[]{"adslist", "0"};
        }

        if (advertId <= 0) {
            if (data != null) {
                advertId = data.getId();
            }
        }
        if (advertId <= 0) {
            if (savedInstanceState != null) {
                advertId = savedInstanceState.getInt(ARG_ID, 0);
            }
        }
        if (advertId <= 0 && args != null) {
            advertId = args.getInt(ARG_ID, 0);
        }

        if (data != null && data.getData() != null && !data.getData().isEmpty()) {
            try {
                setAdvert(new AdvertResponse.Parser().parse((JSONObject) data.getData().get(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A full ad is shown without reloading. A partial ad is shown at once as a preview, and then
     * the full ad is loaded over it.
     */
    public void present() {
        if (isFullAdvertLoaded()) {
            showAdvertIfAllowed();
            return;
        }

        if (ad != null) {
            showAdvertIfAllowed();
        }

        loadAdvert();
    }

    /**
     * Only one load runs at a time. The flag is cleared in the callback whatever the status.
     */
    private void loadAdvert() {

        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;

        view.showAdvertLoading(true);

        // The spinner stays for at least 300 ms from the request start. For example, a reply after
        // 120 ms waits another 180 ms before the ad is shown.
        long minShowTime = System.currentTimeMillis() + 300L;

        // The listing id of the held ad goes with the request; it is null while no ad is held.
        model.loadAdvert(advertId, referral, ad == null ? null : ad.getXListingID(),
                response -> {
                    isLoadingAd = false;

                    // The page may have closed while the request ran, and nothing is shown then.
                    if (view == null || view.isFinishing()) {
                        return;
                    }

                    switch (response.getStatus()) {

                        case S_OK:
                            setAdvert(response.getResult());
                            view.updatePageTitle();
                            long waitTime = minShowTime - System.currentTimeMillis();
                            new Handler().postDelayed(() -> {
                                if (view == null || view.isFinishing()) {
                                    return;
                                }
                                view.showAdvertLoading(false);
                                showAdvertIfAllowed();
                            }, waitTime <= 0 ? 0 : waitTime);
                            break;

                        case S_ERROR:
                            view.showAdvertLoading(false);
                            view.showAdvertLoadError();
                            break;

                        case S_NOT_FOUND:
                            view.showAdvertLoading(false);
                            view.showAdvertClosed();
                            break;

                        default:
                            view.showAdvertLoading(false);
                            view.handleError(response.getStatus(), response.getErrorBody());
                            break;
                    }
                });
    }

    /**
     * Replaces the held ad with the response's. The previous ad's listing id is carried over when
     * the new one lacks it. Category, top category and user id are filled only when not already
     * positive, so values from the page arguments win. Top category is taken only once a category
     * is known.
     */
    private void setAdvert(AdvertResponse res) {
        if (res.getAd() != null && res.getAd().getXListingID() == null
                && ad != null && ad.getXListingID() != null) {
            res.getAd().setXListingID(ad.getXListingID());
        }
        ad = res.getAd();

        if (category <= 0) {
            category = res.getCategory();
        }

        if (topCategory <= 0 && category > 0) {
            topCategory = res.getTopCategory();
        }

        if (userId <= 0) {
            userId = res.getUserId();
        }
        // Region text is joined from the region path for the configured country. For example, a
        // three-level path keeps only its first two entries outside top category 9. Any failure is
        // logged as non-fatal, and the country is shown instead.
        if (ad != null && ad.getRegion() == null) {
            String country = JijiApp.app().getConfigProvider().getCountry();
            try {
                List<String> regionPath = JijiApp.app().getRegionsProvider().
                        getRegionPath(ad.getRegionId(), country);

                int pathLength;

                // category 9 keeps the full region path, others show at most two levels
                if (topCategory == 9) {
                    pathLength = regionPath.size();
                } else {
                    pathLength = Math.min(regionPath.size(), 2);
                }
                ad.setRegion(Strings.join(", ", regionPath.subList(0, pathLength)));
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                ad.setRegion(country);
            }
        }
    }

    /**
     * Returns true when the closed screen was shown and nothing else should be. Requires a
     * non-null ad.
     */
    protected boolean handleForbiddenAdvert() {
        if (ad.isDisallowedToDisplay()) {
            view.showAdvertClosed();
            return true;
        }
        return false;
    }

    /**
     * Called for both partial and full ads. Actions and premium badges are added only for a full
     * one.
     */
    private void showAdvertIfAllowed() {
        if (handleForbiddenAdvert()) {
            return;
        }

        view.updatePageTitle();
        view.showAdvertBlocks(ad, getSectionsToDisplay());

        loadFavoriteState();
        view.showFavoritesCount(ad.getFavCount());
        if (isFullAdvertLoaded()) {
            onFullAdvertShown();
        }
    }

    /**
     * Skipped while any favourite request, load or toggle, is running, since both share
     * isLoadingFav.
     */
    private void loadFavoriteState() {

        if (isLoadingFav) {
            return;
        }
        isLoadingFav = true;

        model.loadFavoriteState(advertId, response -> {
            isLoadingFav = false;

            if (view == null || view.isFinishing()) {
                return;
            }
            view.showFavoriteState(response.getResult());
        });
    }

    protected void onFullAdvertShown() {

        showAdvertActions(getAllowedAdvertActions());

        // premiumBadges is stored even if the page has closed, so later calls to showPremiumBadges
        // can use it.
        model.loadPremiumBadgeParams(response -> {
            premiumBadges = response.getResult();

            if (view == null || view.isFinishing()) {
                return;
            }

            showPremiumBadges();
        });
    }

    protected void showAdvertActions(Set<AdvertAction> actions) {
        view.showAdvertActions(actions);
    }

    public boolean isFullAdvertLoaded() {
        return ad != null && ad.isFullData();
    }

    /**
     * Stores the serialized ad so setInitialData can show it again without waiting. Nothing is
     * written while no ad is held.
     */
    public void saveStateToRequest(PageRequest outputResultsData) {
        if (ad != null) {
            outputResultsData.setData(model.serializeAd(ad));
        }
    }

    /**
     * Params are looked up only for a badge with a non-empty slug once badge params have loaded.
     * Otherwise null params are passed with the label alone. Requires a non-null ad.
     */
    public void showPremiumBadges() {

        Badge badge = ad.getBadge();
        String slug;
        PremiumBadgeParams params = null;
        if (badge != null && (slug = badge.getSlug()) != null && !slug.isEmpty() && premiumBadges != null) {
            params = premiumBadges.getParamsByKey(slug);
        }

        view.showPremiumBadge(params, badge == null ? null : badge.getLabel());
        view.showAdvertPaidBadge(ad.getPaidInfo());
    }

    public int getTopCategoryId() {
        return topCategory;
    }

    public int getCategoryId() {
        return category;
    }

    public Ad getAd() {
        return ad;
    }

    public int getUserId() {
        return userId;
    }

    public AdItem getEditableAdItem() {
        return model.getEditableAdItem(ad);
    }

    public int getAdvertId() {
        return advertId;
    }

    public boolean isJob() {
        return topCategory == 47;
    }

    public boolean isCV() {
        return topCategory == 110;
    }

    /**
     * Ignored while a favourite request is running. The held ad is updated on success even if the
     * page has closed. The view is refreshed only when no error was handled and a result came
     * back.
     */
    public void toggleFav() {
        if (isLoadingFav) {
            return;
        }
        isLoadingFav = true;

        model.toggleFavoriteState(advertId, ad, response -> {
            isLoadingFav = false;

            if (response.isSuccess()) {
                ad.setIsFavorite(response.getResult().isFavorite());
                ad.setFavCount(response.getResult().getAdvertFavCount());
            }

            if (view == null || view.handleError(response.getStatus(), response.getErrorBody())
                    || response.getResult() == null || view.isFinishing()) {
                return;
            }

            view.showFavoriteState(ad.isFavorite());
            view.showFavoritesCount(ad.getFavCount());

            // The added message appears only when the request asked to add and the ad ended up a
            // favourite, never on removal.
            if (response.getResult().getRequestedFavoriteState() &&
                    response.getResult().isFavorite()) {
                view.showAdvertAddedToFavorites();
            }
        });
    }

    /**
     * Hiding the progress is wrapped so that a failure there cannot stop the callback. An error
     * handled by the view ends the callback before the file is opened.
     */
    public void downloadCV() {

        view.callbacks().progressShow(R.string.loading);

        String fileName = model.provideCVFileName(advertId);

        model.downloadCV(advertId,
                fileName,
                (errorBody, status) -> {

                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                    }

                    if (view != null && view.handleError(status, errorBody)) {
                        return;
                    }

                    if (view == null || view.isFinishing()) {
                        return;
                    }

                    view.openDownloadedPdfFile(fileName);
                });
    }

    @Override
    public Map<String, Object> getPageParameters() {
        // Page parameters carry only the advert id, under "id".
        return Collections.singletonMap("id", advertId);
    }

    public boolean shouldDisplaySection(AdSection section) {
        switch (section) {
            case ATTRIBUTES:
                return (ad.getAttributes() != null && !ad.getAttributes().isEmpty()) ||
                        (ad.getIconAttributes() != null && !ad.getIconAttributes().isEmpty());
            case DESCRIPTION:
                return ad != null && ad.getDescriptionHtml() != null &&
                        !ad.getDescriptionHtml().isEmpty();
            case DOWNLOAD_CV:
                return ad.canDownloadPdf();
            default:
                return true;
        }
    }

    protected abstract boolean isSectionHiddenWhileLoading(AdSection adSection);

    protected abstract List<AdSection> getOrderedAdvertSections();

    /**
     * Keeps the subclass order. While only a partial ad is held, sections the subclass hides
     * during loading are dropped first. Every remaining section must then pass
     * shouldDisplaySection.
     */
    private List<AdSection> getSectionsToDisplay() {
        Stream<AdSection> sectionsStream = Stream.of(getOrderedAdvertSections());
        return (isFullAdvertLoaded() ? sectionsStream :
                sectionsStream.filterNot(this::isSectionHiddenWhileLoading))
                .filter(this::shouldDisplaySection).toList();
    }

    public void retryLoad() {
        if (!isFullAdvertLoaded()) {
            loadAdvert();
        }
    }

    /**
     * Returns the first two referral entries, and missing entries become null.
     */
    public Pair<String, String> getReferrals() {
        if (referral == null || referral.length < 1) {
            return new Pair<>(null, null);
        }
        return new Pair<>(
                referral[0],
                referral.length > 1 ? referral[1] : null
        );
    }

    public void shareAdvert() {
        if (isFullAdvertLoaded()) {
            view.shareAd(ad);
        } else {
            view.showInstantMessage(1000, R.string.please_wait_advert_loaded);
        }
    }

    /**
     * Each time the view starts, an ad that is not yet full is reloaded. The load flag keeps this
     * from doubling a running request.
     */
    public void onViewStarted() {
        retryLoad();
    }

    /**
     * Users without a profile are sent to login first. The ad JSON is attached when an ad is held,
     * else null.
     */
    public void openReportAbuse() {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.showLoginRequired(UserAction.REPORT_ABUSE);
            return;
        }
        view.open(RequestBuilder.makeAdReportAbuse(
                1,
                getCategoryId(),
                getTopCategoryId(),
                getAdvertId(),
                getAd() == null ? null : Parsers.forAd().toJSON(getAd())
        ));
    }

    public abstract void phoneLinkClick(Uri uri);
}
