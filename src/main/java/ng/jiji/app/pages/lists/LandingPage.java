/*
 * Shows a landing-page list of adverts, fetched page by page from the API and keyed by the
 * request's extra value. If the request already holds data, that data is parsed and shown directly
 * with the saved scroll restored; otherwise paging starts at page 1. Loads come from view
 * creation, scroll-to-end or retry, and are blocked while another is running. Each response is
 * merged into the request's data, and then the whole list is re-parsed and handed to the adapter.
 * Contact and apply clicks save the item's position so it can be restored on return.
 */
package ng.jiji.app.pages.lists;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.LandingAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.PageDataManager;
import ng.jiji.app.utils.AdvertPostProcessor;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class LandingPage extends BaseLazyAdvertListPage {

    private View backToTop;

    /**
     * Returns an empty list for null data, so the result can always go straight to the adapter.
     */
    private static List<IListItem> parseAdvertList(List<JSONObject> data) {
        List<IListItem> items = new ArrayList<>();
        if (data != null) {
            Parsers.forAdList().parseList(data, items);
        }
        return items;
    }

    public LandingPage(){
        layout = R.layout.fragment_lp_ads;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = view.findViewById(R.id.list);
        backToTop = view.findViewById(R.id.backToTop);
        backToTop.setOnClickListener(this);

        initList();

        // Reuses data already held by the request instead of fetching; the stored scroll position
        // is restored only on this path.
        if (request.getData() != null && !request.getData().isEmpty()) {
            adapter().setItems(parseAdvertList(request.getData()));
            showLoadingState(false);
            restoreScrollPosition();
        } else {
            request.setPage(1);
            loadMoreAds();
        }
    }

    /**
     * Mirrors the last showLoadingState call and keeps loadMoreAds from starting overlapping
     * requests.
     */
    private boolean loading;
    @Override
    public void showLoadingState(boolean show)
    {
        super.showLoadingState(show);
        loading = show;
    }


    @Override
    public Map<String, Object> getPageParameters() {
        Map<String, Object> params = new HashMap<>();

        params.put("lp", request.getExtra());
        params.put("id", request.getId());
        params.put("region_id", request.getRegionId());

        return params;
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.LANDING;
    }


    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.advert_apply) {
            // custom open behaviour for landing page (make_apply_with_action)
            if (view.getTag() != null && view.getTag() instanceof AdItem) {
                AdItem item = (AdItem)view.getTag();
                // scroll to this position when returning back
                saveScrollPosition(adapter().indexOf(item));

                // Opens the advert with the apply action and records it as a landing referral at
                // its list position.
                open(RequestBuilder.makeAdvertWithAction(item, "apply",
                    new AdItemListInfo(AdItemReferral.LANDING, item.getListPosition())));
            } else {
                super.onClick(view);
            }
        } else if (view.getId() == R.id.advert_msg) {
            // The tag is cast to AdItem without a check, so these buttons must carry their advert
            // as the tag.
            saveScrollPosition(adapter().indexOf((AdItem)view.getTag()));
            getAdContactsManager().itemMessage(callbacks, view);
        } else if (view.getId() == R.id.advert_call) {
            saveScrollPosition(adapter().indexOf((AdItem)view.getTag()));
            getAdContactsManager().itemCall(callbacks, view);
        } else if (view.getId() == R.id.backToTop) {
            list.smoothScrollToPosition(0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onVerticalScroll(int scroll, int delta) {
        super.onVerticalScroll(scroll, delta);
        // Shows the button whenever the list is away from the top: a scroll of 1 shows it and 0
        // hides it.
        backToTop.setVisibility(scroll > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return "Landing";
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(
            R.id.title
        );
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void setupHeaders() {
    }

    @Override
    public void onScrolledToEnd() {
        if (!isFinishing()) {
            loadMoreAds();
        }
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        loadMoreAds();
    }

    private void loadMoreAds() {
        // Skips the load when one is running, no landing key is set, or the last response added
        // nothing new.
        if (loading || request == null || request.getExtra() == null || !request.canFetchMore()) {
            return;
        }
        showLoadingState(true);

        JijiApp.app().getApi().getLandingPage(
            this.request.getExtra(),
            request.getPage(), (data, status) -> {
                // Cleared before the finishing check, so the guard is released even when the page
                // is closing and the UI is left alone.
                loading = false;
                if (!isFinishing()) {
                    showLoadingState(false);
                }
                // Results are applied only when handleError returns false, the status is not
                // S_NOT_FOUND and data exists. Otherwise the page number stays unchanged, so a
                // retry asks for the same page.
                if (!handleError(status, data) && status != Status.S_NOT_FOUND && data != null) {
                    request.setPage(request.getPage() + 1);
                    // Counted before merging so the new size can be compared later; a non-zero
                    // count is passed to fillListData as whether earlier data exists.
                    int loaded = request.getData() == null ? 0 : request.getData().size();
                    PageDataManager.fillListData(request, data, loaded > 0);
                    // Re-parses all stored data, not just the new page, because showItems replaces
                    // the adapter's items.
                    List<IListItem> adverts = parseAdvertList(request.getData());

                    // The X-Listing-ID value from the response, or null, is given to the
                    // post-processor for every advert.
                    String listingID = JSON.optString(data, "X-Listing-ID", null);
                    new AdvertPostProcessor(listingID).postProcessAdvertList(adverts);

                    showItems(adverts);

                    if (request.getData().size() == loaded) {
                        // the list hasn't been changed after adding more ads,
                        // so there is no more data to load
                        request.setCanFetchMore(false);
                    } else {
                        request.setCanFetchMore(true);
                    }
                }
            });
    }

    private void showItems(List<IListItem> items) {
        hideLoadingError();
        adapter().setItems(items);
    }

    @Override
    protected AdvertAdapter createAdapter() {
        return new LandingAdapter(getContext(), this);
    }
}
