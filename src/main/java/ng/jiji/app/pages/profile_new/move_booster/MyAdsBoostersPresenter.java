/*
 * Drives the booster-move screen. It keeps the source advert whose booster is being moved, plus a
 * paged list of other adverts loaded from the profile adverts URL with the source advert's id as
 * boosters_advert_id. setInitialData must run before present(), because present, every load and
 * moveBooster dereference sourceBoosterAdvert. The paging state (page, found, hasMore, isLoading,
 * currentTask) is shared by reloadAds, loadMoreAds and the load callback, and page advances only
 * after a successful reply. moveBooster sends the source and target ids to the API and goes back
 * on success.
 */
package ng.jiji.app.pages.profile_new.move_booster;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.URL;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsData;
import ng.jiji.app.pages.profile_new.profile_ads.ProfileAdvertsResponseParser;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.bl_entities.response.BaseActionApiResponse;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.collections.Maps;
import ng.jiji.utils.interfaces.ICancellable;

public class MyAdsBoostersPresenter extends BasePresenter<MyAdsBoostersPresenter.IMyAdsBoostersView> {

    /**
     * Parses and serialises editable adverts, both for the saved list in request data and for the
     * single source advert kept in request params.
     */
    private final IListParser<AdEditableItem> adsParser = Parsers.forEditableAdList();

    /**
     * Adverts loaded so far, without the source advert; saved to and restored from the page
     * request.
     */
    private final List<AdItem> ads = new ArrayList<>();

    private AdEditableItem sourceBoosterAdvert;

    /**
     * found travels with the list through the page request; page is the next page number to
     * request and starts at 1.
     */
    private int found = 0;
    private int page = 1;
    private boolean hasMore;
    /**
     * isLoading blocks overlapping loads; currentTask lets reloadAds cancel a request that is
     * still running.
     */
    private boolean isLoading = false;
    private ICancellable currentTask;

    MyAdsBoostersPresenter(IMyAdsBoostersView view) {
        super(view);
    }

    public void setInitialData(PageRequest request) {
        // The source advert is rebuilt from the params every time, whether or not list data was
        // saved.
        sourceBoosterAdvert = (AdEditableItem) adsParser.getItemParser().parseItem(request.getParams());
        ads.clear();
        // A saved non-empty list restores count, page and hasMore. Otherwise the state resets, so
        // present() triggers a first load of page 1.
        if (request.getData() != null && !request.getData().isEmpty()) {
            ads.addAll(adsParser.parseList(request.getData()));
            found = request.getDataCount();
            hasMore = request.canFetchMore();
            page = request.getPage();
        } else {
            found = 0;
            hasMore = true;
            page = 1;
        }
    }

    public void saveToRequest(PageRequest request) {
        // An empty list is saved as null data with count -1, page 1 and more to fetch, which
        // setInitialData reads back as the reset branch.
        if (!ads.isEmpty()) {
            request.setData(adsParser.saveList(ads, new ArrayList<>()));
            request.setDataCount(found);
            request.setPage(page);
            request.setCanFetchMore(hasMore);
        } else {
            request.setData((List) null);
            request.setDataCount(-1);
            request.setPage(1);
            request.setCanFetchMore(true);
        }
        // Written in both branches because setInitialData always parses the params back.
        request.setParams(adsParser.getItemSerializer().jsonify(sourceBoosterAdvert));
    }

    public void present() {
        view.showSourceBoosterAd(sourceBoosterAdvert);
        // An empty list with isFirstPage true shows only the source advert row, so it appears
        // before any load finishes; restored adverts then send that row again followed by the
        // list.
        showAds(Collections.emptyList(), true);
        if (ads.isEmpty()) {
            reloadAds();
        } else {
            showAds(ads, true);
        }
    }

    /**
     * Starts loading new ads
     */
    void reloadAds() {
        // Clearing the flag keeps loadMoreAds below from being blocked by the request that is
        // being abandoned.
        if (isLoading) {
            isLoading = false;
        }
        if (currentTask != null) {
            // The cancelled task reference is overwritten by the one that loadMoreAds starts right
            // after.
            currentTask.cancel();
        }

        ads.clear();
        hasMore = true;
        found = 0;
        page = 1;
        loadMoreAds();
    }

    @Override
    public boolean isFinishing() {
        // A null view counts as finishing, so responses that arrive after the view is gone skip UI
        // work.
        return view == null || view.isFinishing();
    }

    public void setLoading(boolean isLoading) {
        // The flag is stored even while finishing, so the gate in loadMoreAds stays accurate.
        this.isLoading = isLoading;
        if (!isFinishing()) {
            view.showLoadingState(isLoading);
        }
    }

    void loadMoreAds() {
        // hasMore only becomes false after a not-found reply, and reloadAds sets it back to true.
        if (!isLoading && hasMore) {
            setLoading(true);

            // The page number and the source advert id go into the URL. The parser also receives
            // the page and the count already loaded, for example page 2 with 20 adverts.
            final String url = URL.PROFILE_ADVERTS(page, Maps.newHashMap("boosters_advert_id", String.valueOf(sourceBoosterAdvert.getId())));
            currentTask = JijiApp.app().getApi().profileAdverts(url, new ProfileAdvertsResponseParser(page, ads.size()), this::_lambda$loadMoreAds$1$MyAdsBoostersPresenter);
        }
    }

    /**
     * The result callback for loading a page of adverts.
     * Note that the page is incremented in case of success only
     */
    public void _lambda$loadMoreAds$1$MyAdsBoostersPresenter(NetworkResponse<ProfileAdvertsData> response) {
        // Reset before branching, so both the failure and success paths leave the presenter ready
        // for the next load.
        currentTask = null;
        setLoading(false);

        // A failed or empty reply leaves page unchanged, so a retry asks for the same page. While
        // the view is alive, S_NOT_FOUND quietly stops further paging.
        if (!response.isSuccess() || response.getResult() == null) {
            if (!isFinishing()) {
                switch (response.getStatus()) {
                    case S_NOT_FOUND:
                        hasMore = false;
                        break;
                    case S_ERROR:
                        view.showLoadingError();
                        break;
                    default:
                        view.handleError(response.getStatus(), response.getErrorBody());
                }
            }
            return;
        }

        // the source advert is shown separately on top, so drop it from the loaded page
        for (AdItem ad : response.getResult().getItems()) {
            if (ad.getId() == sourceBoosterAdvert.getId()) {
                // The break comes straight after remove, so iteration does not go on over a list
                // that was just changed; only the first match is removed here.
                response.getResult().getItems().remove(ad);
                break;
            }
        }
        // The filter also drops any remaining copies of the source advert, so no advert added here
        // shares its id.
        final List<AdItem> loadedAds = Stream.of(response.getResult().getItems())
                .filter(ad -> ad.getId() != sourceBoosterAdvert.getId())
                .toList();
        ads.addAll(loadedAds);

        if (!isFinishing()) {
            // page <= 1 marks the first page, which resends the source row before the items; for
            // example, page 1 shows the source row plus the items, while page 3 only appends
            // items.
            showAds(loadedAds, page <= 1);
        }

        // Advances only after success; for example, a successful page 1 makes the next loadMoreAds
        // request page 2.
        page++;
    }

    void moveBooster(AdEditableItem toAdvert) {
        // The progress indicator stays up until the move callback hides it.
        view.callbacks().progressShow(R.string.moving_booster);
        JijiApp.app().getApi().moveBooster(sourceBoosterAdvert.getId(), toAdvert.getId(), this::_lambda$moveBooster$2$MyAdsBoostersPresenter);
    }

    public void _lambda$moveBooster$2$MyAdsBoostersPresenter(final NetworkResponse<BaseActionApiResponse> response) {
        // Hiding progress is wrapped so that a failure there does not stop the response handling
        // below.
        try {
            if (view != null) {
                view.callbacks().progressHide();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        //process response
        if (view != null && !view.handleError(response.getStatus(), response.getErrorBody())) {
            // A failure, a missing result or a non-OK status shows the server's message if there
            // is one, otherwise a generic text, with 2000 passed as the duration.
            if (!response.isSuccess() || response.getResult() == null || !response.getResult().isStatusOk()) {
                if (response.getResult() != null && response.getResult().getMessage() != null) {
                    view.showInstantMessage(2000, response.getResult().getMessage());
                } else {
                    view.showInstantMessage(2000, "Unknown error. Please try again later or contact Jiji Support team.");
                }
            } else {
                // The data of the request being returned to is cleared before going back; in this
                // presenter's own setInitialData, null data leads to a fresh load.
                view.callbacks().getRouter().backRequest().setData((List) null);
                view.callbacks().getRouter().goBack();
            }
        }
    }

    private void showAds(List<? extends AdItem> ads, boolean isFirstPage) {
        // With isFirstPage set, the source advert is sent alone as the first batch; a null or
        // empty ads list adds nothing after it.
        if (isFirstPage) {
            view.showAdverts(Lists.<IListItem>newArrayList(sourceBoosterAdvert), true);
        }
        if (ads != null && !ads.isEmpty()) {
            view.showAdverts(ads, false);
        }
    }

    /**
     * In this view contract, the firstPage flag of showAdverts marks the batch that begins the
     * list, showLoadingState follows isLoading, and showLoadingError is used for S_ERROR replies.
     */
    public interface IMyAdsBoostersView extends IBasePageView {

        void showSourceBoosterAd(AdEditableItem item);

        void showAdverts(List<? extends IListItem> items, boolean firstPage);

        void showLoadingState(boolean isLoading);

        void showLoadingError();
    }
}
