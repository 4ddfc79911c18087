/*
 * Shows the search history screen: a vertical list of the user's past searches, a horizontal strip
 * of recently viewed ads ending in a "see all" cell, and a flow of top-search tags. Each panel is
 * hidden when its list is null or empty. The fragment builds its views and then hands the page
 * request to the presenter, which pushes data back through showUserSearches, showViewedAds and
 * showTopSearches. Clicks from ad cells, clear buttons, tags and the search bar all arrive in
 * onClick, which logs an event through the presenter and then either asks the presenter to change
 * state or opens another page. The page request carries state across stops: the typed query and
 * the top searches are written into it and read back when the page is created again.
 */
package ng.jiji.app.pages.search_history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dagger.android.support.AndroidSupportInjection;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import ng.jiji.app.R;
import ng.jiji.app.adapters.cells.AdsGridViewHolder;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.views.searchbar.ISearchRequestPage;
import ng.jiji.app.views.searchbar.SearchBar;
import ng.jiji.app.views.searchbar.SearchBarNew;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.adapters.BaseItemAdapter;
import ng.jiji.views.layouts.FlowLimitedLayout;

public class SearchHistoryPageNew extends BasePage
        implements SearchHistoryPresenter.IView, ISearchRequestPage {

    /**
     * Injected in onAttach, so it is set before onViewCreated and every callback that uses it.
     */
    @Inject SearchHistoryPresenter presenter;

    /**
     * Assigned only in setupTopBar; onStart dereferences it, so the top bar must be set up before
     * the page starts.
     */
    private SearchBarNew searchBar;
    private AdViewsHistoryAdapter viewsAdapter;
    private SearchRequestAdapter searchesAdapter;

    private View searchesPanel;
    private View adViewsPanel;
    private View topSearchesPanel;
    private FlowLimitedLayout topSearchesLayout;

    public SearchHistoryPageNew() {
        layout = R.layout.fragment_search_history_new;
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_search_new_collapsed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must read the request before present runs, and the views must be bound
        // first because present calls the show methods, which touch the adapters and panels
        // created in bindSubviews.
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
    }

    @Override
    public void focusInput() {
        try {
            // Any failure here is printed and ignored, so a failed focus only leaves the keyboard
            // closed and does not break the page.
            View iv = callbacks.topbar().findViewById(R.id.search_bar);
            if (iv != null) {
                iv.requestFocus();

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(iv, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupTopBar(TopBar topbar) {
        super.setupTopBar(topbar);

        // The null check makes this setup run once even if the top bar is set up again; the
        // previous query is restored from the request's user extra, or left empty.
        if (searchBar == null) {
            searchBar = topbar.findViewById(R.id.search_panel);
            searchBar.setDefaultValue(
                    request != null && request.getUserExtra() != null ? request.getUserExtra() : ""
            );
            searchBar.setupFilters(this, false, false);
            searchBar.setupBackButton(this);
            // History has no active filters, so the badge starts at zero.
            searchBar.updateFiltersCount(0);
        }
    }

    private void bindSubviews(View view) {

        RecyclerView searchesList = view.findViewById(R.id.searches);
        searchesList.setNestedScrollingEnabled(false);
        searchesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        searchesAdapter = new SearchRequestAdapter(
                getContext(),
                view1 -> {
                    // SearchRequestHolder.setText stores the search string as the row's tag, which
                    // is how the click gets its query back.
                    openUserSearch((String) view1.getTag());
                }
        );
        searchesList.setAdapter(searchesAdapter);

        RecyclerView adViewsList = view.findViewById(R.id.views);
        adViewsList.setNestedScrollingEnabled(true);
        adViewsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The page is the click listener, so both ad cells and the trailing "see all" cell are
        // handled in onClick; the shown-listener records a non-click impression each time an ad
        // cell is bound.
        viewsAdapter = new AdViewsHistoryAdapter(
                getContext(),
                this,
                (viewHolder, data, position) -> {
                    presenter.trackImpression(data, false);
                    return false;
                }
        );
        adViewsList.setAdapter(viewsAdapter);
        // Both clear buttons route to onClick, which calls the matching clear method on the
        // presenter.
        view.findViewById(R.id.clear_search_history).setOnClickListener(this);
        view.findViewById(R.id.clear_view_history).setOnClickListener(this);

        adViewsPanel = view.findViewById(R.id.views_panel);
        searchesPanel = view.findViewById(R.id.searches_panel);

        topSearchesPanel = view.findViewById(R.id.top_searches_panel);
        topSearchesLayout = topSearchesPanel.findViewById(R.id.top_searches_layout);
    }

    private void openUserSearch(String search) {
        presenter.logEvent("open_user_search", search);

        // Opens a new ad-list page for the search string, with the region read from Prefs.
        open(RequestBuilder.makeAdvertList(
                -1,
                Prefs.getRegion(getContext()),
                search
        ));
    }

    private void openTopSearch(TopSearch topSearch) {
        presenter.logEvent("open_top_search", topSearch.getLabel());

        // If the top search's URL cannot be parsed as a deep link, the catch falls back to a plain
        // ad-list search for its label, so a tag click always opens a page.
        try {
            open(callbacks.parseDeepLink(topSearch.getUrl(), DeepLinkSource.TOP_SEARCHES));
        } catch (Exception e) {
            e.printStackTrace();

            open(RequestBuilder.makeAdvertList(
                    -1,
                    Prefs.getRegion(getContext()),
                    topSearch.getLabel()
            ));
        }
    }

    @Override
    public void showViewedAds(List<AdItem> list) {
        // A null list is passed through as well; the adapter then reports zero cells, so not even
        // the "see all" cell remains.
        viewsAdapter.setData(list);
        if (list != null && !list.isEmpty()) {
            adViewsPanel.setVisibility(View.VISIBLE);
        } else {
            adViewsPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUserSearches(List<String> list) {
        searchesAdapter.setData(list);
        if (list != null && !list.isEmpty()) {
            searchesPanel.setVisibility(View.VISIBLE);
        } else {
            searchesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTopSearches(List<TopSearch> list) {
        // Clearing first keeps repeated calls, for example after a clear action re-runs the
        // top-search step, from duplicating tags.
        topSearchesLayout.removeAllViews();
        if (list != null && !list.isEmpty()) {
            topSearchesPanel.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            for (TopSearch ts: list) {
                TextView tagView = (TextView) inflater.inflate(R.layout.item_white_tag, topSearchesLayout, false);
                tagView.setText(ts.getLabel());
                // onClick casts this tag back to TopSearch in its top_search_item case.
                tagView.setTag(ts);
                tagView.setOnClickListener(this);
                topSearchesLayout.addView(tagView);
            }
        } else {
            topSearchesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title);
    }

    @Override
    public void onStop() {
        // Saved before super.onStop so the top searches survive in the request, and setInitialData
        // can restore them on the next creation without calling the API again.
        presenter.saveToRequest(request);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Autocomplete is set up again on every start unless the page is finishing; the listener
        // logs each submitted query and then hands it to the default search behaviour.
        if (!isFinishing())
            searchBar.enableAutocomplete(
                    getActivity(),
                    false,
                    new SearchBar.DefaultSearchListener(this, callbacks) {
                        @Override
                        public void onSearchRequest(String query) {
                            SearchHistoryPageNew.this.presenter.logEvent("input_search", String.valueOf(query));
                            super.onSearchRequest(query);
                        }
                    }
            );
    }

    /**
     * DI
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection follows super.onAttach and comes before onViewCreated, which needs the
        // presenter.
        AndroidSupportInjection.inject(this);
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back button is logged as a "leave" event before the router navigates back.
                presenter.logEvent("leave", "scared");
                callbacks.getRouter().goBack();
                break;

            case R.id.item_ad_holder:
                // The clicked ad cell's view must carry its AdItem as its tag.
                AdItem item = (AdItem) v.getTag();
                // The click is recorded as a clicked impression, then the ad page opens with a
                // HISTORY referral and the ad's list position.
                presenter.trackImpression(item, true);
                presenter.logEvent("open_ad", String.valueOf(item.getListPosition()));
                callbacks.getRouter().open(RequestBuilder.makeAdvert(
                        item,
                        new AdItemListInfo(AdItemReferral.HISTORY, item.getListPosition())
                ));
                break;

            case R.id.clear_search_history:
                presenter.clearSearchHistory();
                break;

            case R.id.clear_view_history:
                presenter.clearViewHistory();

                break;

            case R.id.top_search_item:
                openTopSearch((TopSearch) v.getTag());
                break;

            case R.id.seller_ads:
                // The logged count comes from the adapter and so includes the trailing "see all"
                // cell: ten viewed ads log "11".
                presenter.logEvent("open_all_viewed_ads", String.valueOf(viewsAdapter.getItemCount()));
                open(RequestBuilder.makeViewHistory());
                break;
            case R.id.filter_btn:
                // Logs the same adapter count, then leaves the actual filter handling to the base
                // page.
                presenter.logEvent("open_filters", String.valueOf(viewsAdapter.getItemCount()));
                super.onClick(v);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void saveQueryToPageState(String s) {
        if (request != null)
            request.setUserExtra(s);
    }

    @Override
    public Map<String, String> extractSearchParams() {
        // The history page adds no search parameters of its own.
        return null;
    }

    @Override
    protected int getAdjustWindowMode() {
        // With ADJUST_NOTHING, opening the keyboard does not resize or pan the page layout.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    @Override
    public String getPageName() {
        return "History";
    }

    /**
     * User request list
     */
    private static class SearchRequestHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        private SearchRequestHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
        }

        public void setText(CharSequence text) {
            // The text is also stored as the row's tag so the shared click listener can read the
            // query from the clicked view.
            itemView.setTag(text);
            title.setText(text);
        }
    }

    private static class SearchRequestAdapter extends RecyclerView.Adapter<SearchRequestHolder> {
        private final LayoutInflater inflater;
        private List<String> data;
        private final View.OnClickListener listener;

        SearchRequestAdapter(Context context, View.OnClickListener listener) {
            inflater = LayoutInflater.from(context);
            this.listener = listener;
        }

        /**
         * Keeps the given list by reference and redraws every row.
         */
        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public SearchRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SearchRequestHolder viewHolder = new SearchRequestHolder(
                    inflater.inflate(R.layout.item_search_request_new, parent, false)
            );
            viewHolder.itemView.setOnClickListener(listener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SearchRequestHolder holder, int position) {
            // Row text comes straight from the list, so data must be non-null whenever rows exist;
            // getItemCount guarantees zero rows for null.
            holder.setText(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    /**
     * View history
     */
    private static class AdViewsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader;
        private List<AdItem> data;
        private final View.OnClickListener listener;
        /**
         * Zero means the dimension has not been read yet; getImageBestSize fills it on first use
         * and reuses it after that.
         */
        private int limitSizes = 0;
        private final Context context;
        private final BaseItemAdapter.OnViewHolderShownListener<AdItem> adViewListener;

        AdViewsHistoryAdapter(
                Context context,
                View.OnClickListener listener,
                BaseItemAdapter.OnViewHolderShownListener<AdItem> listener1
        ) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.adViewListener = listener1;
        }

        /**
         * Created on the first ad bind and reused for all later cells.
         */
        public ImageLoader getImageLoader() {
            if (imageLoader == null)
                imageLoader = new ImageLoader(context);

            return imageLoader;
        }

        public int getImageBestSize() {
            if (limitSizes == 0)
                limitSizes = context.getResources().getDimensionPixelSize(R.dimen.ads_width);

            return limitSizes;
        }
        public void setData(List<AdItem> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type. The position equal to the list size is the
            // extra last cell: with 3 ads, positions 0 to 2 are ads and position 3 is the "see
            // all" text cell.
            if (data == null || position == data.size())
                return R.layout.item_grid_text;
            else
                return R.layout.item_history_ad_holder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == R.layout.item_grid_text) {
                View view = inflater.inflate(viewType, parent, false);
                // The "see all" cell's click also goes to the page's onClick.
                view.setOnClickListener(listener);

                TextViewHolder viewHolder = new TextViewHolder(view);
                // The label is set once at creation because onBindViewHolder never binds text
                // cells.
                viewHolder.setText(R.string.see_all_recently_viewed_ads);
                return viewHolder;
            } else {
                RecyclerView.ViewHolder viewHolder = new AdsGridViewHolder(
                        inflater.inflate(R.layout.item_history_ad_holder, parent, false),
                        listener
                );
                // The same listener is passed to the holder and also set on its root view.
                viewHolder.itemView.setOnClickListener(listener);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ad cells are bound; the impression callback fires after the ad is filled.
            if (holder instanceof AdsGridViewHolder) {
                AdItem item = data.get(position);
                ((AdsGridViewHolder) holder).fillAd(item, getImageLoader(), getImageBestSize());
                if (adViewListener != null)
                    adViewListener.onItemViewHolderShown(holder, item, position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives no cells; otherwise there is one cell per ad plus the "see all"
            // cell, so an empty list still yields 1.
            return data == null ? 0 : data.size() + 1;
        }
    }

    /**
     * TextView
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the title view of the "see all" cell.
         */
        private final TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }

        void setText(int resId) {
            textView.setText(resId);
        }
    }
}
