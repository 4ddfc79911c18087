/*
 * Shows one seller's profile and that seller's ads as a lazily loaded list, with one header for
 * the profile and a second header for the category and sort filters. The page only displays what
 * it is told: onViewCreated builds a SellerPresenter with a listing CTR tracker, hands it the page
 * request, binds the subviews and then calls present(), and the presenter calls back through the
 * IView methods to fill the headers and the list. Taps on header controls go through onClick to
 * the presenter, to new pages, or to a FollowManager that is created on first use. Presenter state
 * is written back into the shared request before instance state is saved, before leaving for the
 * website link, and when the list position is saved, so that the page can be rebuilt with the same
 * filters and paging.
 */
package ng.jiji.app.pages.seller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.SellerAdvertAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.FollowManager;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.categories.entities.Category;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.clipboard.ClipboardUtils;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.dialogs.singleselect.SingleSelectDialog;
import ng.jiji.views.fields.checkablelist.factory.LightListItemViewFactory;

public class SellerPage
        extends BaseLazyAdvertListPage
        implements SellerPresenter.IView, FollowManager.FollowPageDelegate
{

    {

        // The instance initializer runs as part of construction, so the layout resource is set
        // before any lifecycle callback reads it.
        layout = R.layout.fragment_seller_ads;

    }

    /**
     * Stays null until onViewCreated runs; getTitle and onSaveInstanceState check for null, while
     * the other methods assume it is set.
     */
    private SellerPresenter presenter;

    /**
     * Both header holders are replaced with new instances each time setupHeaders runs, and the
     * show methods always draw into the latest pair.
     */
    private SellerHeaderHolder header;
    private SellerFiltersHeader filtersHeader;
    private FollowManager followHelper;
    /**
     * The first tap on the call button reveals the number and every later tap dials it; the flag
     * is never reset for this page instance.
     */
    private boolean contactShown = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setInitialData has to run before present(), because present() reads the request and data
        // that setInitialData builds.
        presenter = new SellerPresenter(this,
            new ListingCTRTracker(
                    getApplicationContext(),
                    JijiApp.app().getImpressionsStorage()
            )
        );
        presenter.setInitialData(request);

        bindSubviews(view);

        // Runs after bindSubviews because it immediately calls showProfile and showRequestFilters,
        // which draw into the header holders.
        presenter.present();

    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        initList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If state is saved before onViewCreated, the presenter is still null and the request
        // keeps whatever it already held.
        if (presenter != null)
            presenter.saveToRequest(request);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showAds(List<? extends IListItem> data) {
        // Clears any earlier loading error so that it does not stay on screen over newly delivered
        // items.
        hideLoadingError();
        adapter().setItems(data);
    }

    @Override
    public void showRequestFilters(SellerAdsRequest request) {
        filtersHeader.showFilters(request);
    }

    @Override
    public void showLoadingState(boolean loading) {
        super.showLoadingState(loading);
    }

    @Override
    public void onScrolledToEnd() {
        // Skips paging while the page is finishing, so no new network call starts for a page that
        // is going away.
        if (!isFinishing())
            presenter.loadMoreAds();
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to a fixed title until the presenter exists and can supply the seller's name.
        return presenter == null ? "Profile" : presenter.getUserName();
    }

    @Override
    public void showProfile(SellerProfileInfo profile) {
        // The extra listener reads the profile from the view's tag, copies the website link to the
        // clipboard under a label built from the user name, shows a one-second notice and returns
        // true to mark the event as handled.
        header.showProfileInfo(profile, adapter(),
                v -> {
                    final SellerProfileInfo profileInfo = (SellerProfileInfo) v.getTag();
                    ClipboardUtils.copyTextToClipboard(v.getContext().getApplicationContext(),
                            profileInfo.getUserName() + "'s web-site",
                            profileInfo.getWebSiteLink());
                    showInstantMessage(1000, "Url has been copied!");
                    return true;
                }
        );
        // The top bar is rebuilt so that the title from getTitle picks up the user name from the
        // newly shown profile.
        setupTopBar(callbacks.topbar());
    }

    @Override
    public void showFollowersCountChanged(SellerProfileInfo profile, int delta) {
        header.showFollowersCount(profile);
        // A zero delta only redraws the count; a positive delta animates an increase and a
        // negative delta animates a decrease.
        if (delta != 0)
            header.animateFollowersChange(delta > 0);
    }

    @Override
    public void followingCountChanged(View followButton, int delta) {
        // FollowManager delegate callback; the presenter adjusts the follower count and the
        // followed flag, then calls back into showFollowersCountChanged.
        presenter.followingCountChanged(delta);
    }

    @Override
    public void handleUnauthorized() {
        callbacks.handleError(Status.S_UNAUTHORIZED, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_site_link) {
            final SellerProfileInfo profile = (SellerProfileInfo) v.getTag();
            // The stored link is first passed through ApiPrefs.fixSellersLink, and the page title
            // becomes "name (link)".
            final String link = ApiPrefs.fixSellersLink(profile.getWebSiteLink());
            // State is saved before opening the website page, so that returning here can restore
            // the filters and paging.
            presenter.saveToRequest(request);
            open(
                    RequestBuilder.makeWebSite(
                            link, String.format("%s (%s)", profile.getUserName(), link))
            );
        } else if (id == R.id.sort_by) {
            // The tag holds the current sort order set by SellerFiltersHeader.showSortOrder; the
            // picker preselects it.
            openSortOrderPicker((SellerSortOrder) v.getTag());
        } else if (id == R.id.categoryTitle) {
            presenter.openCategoryPicker();
        } else if (id == R.id.ads_count_block) {
            // Tapping the ads count counts as a full refresh, which also clears the filters.
            onRefresh();
        } else if (id == R.id.following_block) {
            open(
                    RequestBuilder.makeFollowing(presenter.getUserId())
            );
        } else if (id == R.id.followers_block) {
            open(
                    RequestBuilder.makeFollowers(presenter.getUserId())
            );
        } else if (id == R.id.follow) {
            try {
                // The view's tag is replaced with the profile JSON just before FollowManager
                // handles the click; any exception is printed and the tap has no further effect.
                v.setTag(
                        presenter.getProfileJSON()
                );
                getFollowHelper().onClick(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.profile_call) {
            try {
                // While non-login actions are limited, the call goes to auth resolution with
                // CALL_SELLER and the current request instead of revealing the number.
                if (Prefs.isNonLoginActionsLimited(getApplicationContext()))
                    callbacks.resolveAuthErrorForRequest(UserAction.CALL_SELLER, request);
                else {
                    // The button's tag holds the phone number; the button text takes that number
                    // on the first tap, and later taps dial it and log a call event instead.
                    String phone = (String) v.getTag();
                    if (contactShown) {
                        presenter.trackCallContact();
                        getAdContactsManager().call(callbacks, phone);
                    }
                    else {
                        ((Button) v).setText(phone);
                        contactShown = true;
                        presenter.trackShowContact();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any id not handled above is passed to the base page.
            super.onClick(v);
        }
    }

    @Override
    protected SellerPresenter presenter() {
        return presenter;
    }

    @Override
    protected void saveListStateAtItem(IListItem centralItem) {
        super.saveListStateAtItem(centralItem);
        // After the base class records the list position, the presenter's filters, paging and data
        // are also written into the request.
        presenter.saveToRequest(request);
    }

    private void openSortOrderPicker(SellerSortOrder currentSortOrder) {
        // Offers every SellerSortOrder value with the current one preselected; the chosen value
        // goes to setSortOrder, which reloads from the first page.
        new SingleSelectDialog<SellerSortOrder>(getActivityContext())
            .withListener(sortOrder -> presenter.setSortOrder(sortOrder))
            .withTitle("Select sort order")
            .withValues(SellerSortOrder.values(), currentSortOrder)
            .withItemViewFactory(
                new LightListItemViewFactory<SellerSortOrder>(getContext()) {
                    @Override
                    public CharSequence getTitle(SellerSortOrder item) {
                        return item.getTitle();
                    }
                }
            )
            .show();
    }

    @Override
    public void openCategoryPicker(List<Category> categories, Category currentCategory) {
        new SingleSelectDialog<Category>(getActivityContext())
                .withListener(
                        category -> presenter.setCategory(
                                category == null || category.id == 0 ? null : category
                        )
                )
                .withTitle("Select category")
                .withValues(categories, currentCategory)
                .withItemViewFactory(
                        new LightListItemViewFactory<Category>(getContext()) {
                            @Override
                            public CharSequence getTitle(Category item) {
                                // Each row shows the category name followed by a smaller green "N
                                // ads" count, built as HTML.
                                return TextUtils.htmlFormat(
                                        "%s   <small><font color=#42A730>%s ads</font></small>",
                                        item.name,
                                        String.valueOf(item.getTotalAds())
                                );
                            }
                        }
                )
                .show();

    }

    @Override
    public void showFilterCategory(Category category) {
        filtersHeader.showCategory(category);
    }

    @Override
    public void showSortOrder(SellerSortOrder sortOrder) {
        filtersHeader.showSortOrder(sortOrder);
    }

    private FollowManager getFollowHelper() {
        // Created once on first use and reused for later follow taps.
        if (followHelper == null)
            followHelper = new FollowManager(callbacks, this);
        return followHelper;
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.SELLER;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        // Only the title element is requested for the top bar.
        return Sets.newHashSet(R.id.title);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    protected AdvertAdapter createAdapter() {
        SellerAdvertAdapter adapter = new SellerAdvertAdapter(getApplicationContext(), this);
        // Each shown AdItem is logged as a non-opened impression; other items, such as the
        // empty-results splitter, are ignored, and the listener always returns false.
        adapter.setOnViewHolderShownListener(
                (holder, item, position) -> {
                    if (item instanceof AdItem) {
                        presenter.logImpression((AdItem) item, false);
                    }
                    return false;
                }
        );
        return adapter;
    }

    @Override
    protected void openAdvert(AdItem ad) {
        // Opening an ad logs an impression with opened set to true before the base class
        // navigates.
        presenter.logImpression(ad, true);
        super.openAdvert(ad);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The sponsored ad pool is attached after the base adapter setup has finished.
        setupSponsoredAds();
    }

    @Override
    public void onPause() {
        // The presenter is told first, so that it closes the current CTR listing before the base
        // pause logic runs.
        presenter.onViewInactive();
        super.onPause();
    }

    private void setupSponsoredAds() {
        adapter().setAdPool(
                JijiApp.app()
                        .getSponsoredAdsManager()
                        .defaultPoolForSeller()
        );
    }

    @Override
    protected void setupHeaders() {
        // Old headers are removed first so that a repeated setup does not stack duplicates; the
        // profile header always comes before the filters header.
        adapter.removeHeaders();
        adapter.addHeader(header = new SellerHeaderHolder(list, this));
        adapter.addHeader(filtersHeader = new SellerFiltersHeader(list, this));
    }

    @Override
    public ImageLoader getImageLoader() {
        return adapter().getImageLoader();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Filters are cleared and shown before the reload, so the first page is fetched with no
        // category and the default sort.
        presenter.clearFilters();
        presenter.loadFirst();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // A retry continues from the current page instead of resetting the list.
        presenter.loadMoreAds();
    }

    @Override
    public String getPageName() {
        return "SellerAds";
    }

    /**
     * Static list header with the category and sort labels; taps on them reach the page's onClick
     * through their ids.
     */
    static class SellerFiltersHeader extends StaticViewHolder {

        public static final int LAYOUT = R.layout.block_seller_filters;

        private TextView categoryView;
        private TextView sortView;

        SellerFiltersHeader(ViewGroup list, View.OnClickListener clickListener) {
            super(
                    LayoutInflater.from(list.getContext()).inflate(LAYOUT, list, false),
                    LAYOUT
            );
            categoryView = (TextView) itemView.findViewById(R.id.categoryTitle);
            categoryView.setOnClickListener(clickListener);
            sortView = (TextView) itemView.findViewById(R.id.sort_by);
            sortView.setOnClickListener(clickListener);
        }

        void showFilters(SellerAdsRequest request) {
            Category category = null;
            // A category id of zero or less means no filter. A lookup failure is logged as
            // non-fatal, and a missing category leaves the previous label text in place.
            if (request.getCategoryId() > 0) {
                try {
                    category = JijiApp.app().getCategoriesProvider().getCategory(request.getCategoryId());
                } catch (Exception e) {
                    JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                }
                if (category != null) categoryView.setText(category.name);
            }
            else categoryView.setText(null);

            // A missing sort order is written back into the request as SORT_BY_ACTUAL, so the
            // request itself changes and not just the label.
            if (request.getSortOrder() == null)
                request.setSortOrder(SellerSortOrder.SORT_BY_ACTUAL);
            showSortOrder(request.getSortOrder());
        }

        void showSortOrder(SellerSortOrder sortOrder) {
            sortView.setText(sortOrder.getTitle());
            // The tag is read back by SellerPage.onClick to preselect the current order in the
            // picker.
            sortView.setTag(sortOrder);
        }

        void showCategory(Category category) {
            categoryView.setText(category == null ? null : category.name);
        }
    }

}
