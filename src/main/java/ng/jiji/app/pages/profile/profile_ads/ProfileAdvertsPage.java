/*
 * Shows the profile's adverts as a lazily loaded list, with the section tabs, a search/filter
 * panel and an empty-state block added as list headers, and leaves the decisions to
 * ProfileAdvertsPresenter. The presenter is built in onViewCreated and seeded from the page
 * request. It is told to present only after bindSubviews has set up the list, so the view
 * callbacks it makes reach the list. Clicks from the headers and the ad cells all arrive in
 * onClick, which dispatches on the view id and reads its payload from the view tag. The loading
 * flags set by showLoadingState and showLoadingError are read by the footer delegate whenever it
 * binds the retry footer.
 */
package ng.jiji.app.pages.profile.profile_ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.adapters.cells.EditAdHolder;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.pickers.category.CategoryTreePickerActivity;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.HintsPageHelper;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.categories.entities.Category;
import ng.jiji.utils.collections.Lists;
import ng.jiji.views.cells.IFooterViewHolderFactory;
import ng.jiji.views.cells.RetryFooterHolder;
import ng.jiji.views.cells.TypedViewHolder;
import ng.jiji.views.popups.PopupList;

import org.json.JSONArray;

public class ProfileAdvertsPage extends BaseLazyAdvertListPage
        implements ProfileAdvertsPresenter.IView {

    // request code for the category tree picker
    private static final int REQUEST_PICK_CATEGORY = 2915;

    /**
     * Created in onViewCreated; the adapter's shown-listener and the click handlers call it, so
     * they rely on onViewCreated having run first.
     */
    private ProfileAdvertsPresenter presenter;

    /**
     * Assigned in setupHeaders along with the next two fields; several show methods check header
     * and emptyBlock for null before using them.
     */
    private ProfileAdvertsTabsViewHolder header;
    private ProfileAdvertsSearchViewHolder searchPanel;
    private ProfileNoAdvertsViewHolder emptyBlock;

    /**
     * Hidden until showPostAdAnimation reveals it and starts it bouncing.
     */
    private View arrowView;
    /**
     * Created lazily by hintsHelper(); code that only forwards events checks this field for null,
     * so scrolling or switching tabs never creates a helper.
     */
    private HintsPageHelper hintsHelper;

    /**
     * These two flags drive the retry footer; showLoadingState clears the failure flag and
     * showLoadingError clears the loading flag, so after either call at most one of them is true.
     */
    private boolean isLoadingList = false;
    private boolean isLoadingFailed = false;

    public ProfileAdvertsPage() {
        layout = R.layout.fragment_my_ads;
    }

    @Override
    protected CharSequence getTitle() {
        return "My adverts";
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        presenter = new ProfileAdvertsPresenter(this);
        // Restores presenter state from the request; saveViewState writes that state back into the
        // same request.
        presenter.setInitialData(request);
        bindSubviews(view);
        // Runs last, so the subviews the presenter drives already exist.
        presenter.present();
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        arrowView = view.findViewById(R.id.arrow);
        initList();
        // Change animations are turned off so that updateAdvert rebinds a cell in place, with no
        // cross-fade between the old and new contents.
        final RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.MY_ADS;
    }

    @Override
    protected EditableAdsAdapter createAdapter() {
        final EditableAdsAdapter adapter = new EditableAdsAdapter(
                getApplicationContext(), this
        );
        // Returns true only when a hint was actually shown. Hints appear only in the ACTIVE
        // section and only for a visible button, and the renew hint wins over the top-ad hint when
        // both buttons are visible.
        adapter.setOnViewHolderShownListener((holder, item, position) -> {
            if (presenter.getCurrentSection() == AdsSection.ACTIVE) {
                if (holder instanceof EditAdHolder) {
                    EditAdHolder editAdHolder = (EditAdHolder) holder;
                    if (editAdHolder.getRenew().getVisibility() == View.VISIBLE) {
                        return hintsHelper().showHint(AppHint.PROFILE_RENEW_AD, isScrollStateIdle, editAdHolder.getRenew());
                    }
                    if (editAdHolder.getTopad().getVisibility() == View.VISIBLE) {
                        return hintsHelper().showHint(AppHint.PROFILE_TOP_AD, isScrollStateIdle, editAdHolder.getTopad());
                    }
                }
            }
            return false;
        });
        return adapter;
    }

    private HintsPageHelper hintsHelper() {
        if (hintsHelper == null) {
            hintsHelper = new HintsPageHelper(getApplicationContext(), callbacks.hintsPresenter());
        }
        return hintsHelper;
    }

    @Override
    protected void onUserFinishedScrolling() {
        super.onUserFinishedScrolling();
        // Forwards only while the page is not finishing and only if a helper already exists.
        if (!isFinishing()) {
            if (hintsHelper != null) hintsHelper.onUserFinishedScrolling();
        }
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        // The headers are added in the order tabs, search panel, empty block, and that is the
        // order they sit above the ads.
        adapter.addHeader(this.header = new ProfileAdvertsTabsViewHolder(
                getLayoutInflater().inflate(ProfileAdvertsTabsViewHolder.LAYOUT, list, false), this
        ));
        adapter.addHeader(searchPanel = new ProfileAdvertsSearchViewHolder(
                getLayoutInflater().inflate(ProfileAdvertsSearchViewHolder.LAYOUT, list, false), this
        ));
        adapter.addHeader(emptyBlock = new ProfileNoAdvertsViewHolder(
                getLayoutInflater().inflate(ProfileNoAdvertsViewHolder.LAYOUT, list, false)
        ));
    }

    @Override
    protected RetryFooterHolder createRetryFooter() {
        return null;
    }

    @Override
    protected void setupFooters() {
        super.setupFooters();
        // Drops any footers the base class added, so only the delegate's footer remains.
        adapter.removeFooters();
        adapter.addFooterFactory(new RetryFooterDelegate());
    }

    @Override
    public void showSearchPanel(boolean show) {
        searchPanel.show(show);
    }

    @Override
    public void showNoAdvertsBlock(AdsSection section) {
        // An empty section shows that section's placeholder, hides the search panel and clears the
        // list items.
        if (emptyBlock != null) {
            emptyBlock.show(section.getPlaceholderImage(), getString(section.getPlaceholderText()));
        }
        searchPanel.show(false);
        adapter().setItems(null);
    }

    @Override
    public void showPostAdAnimation() {
        // Removes the tabs and search headers, then bounces the arrow and highlights the post-ad
        // tab to point the user there.
        adapter.removeHeaders(Lists.newArrayList(new TypedViewHolder[]{header, searchPanel}));
        arrowView.setVisibility(View.VISIBLE);
        callbacks().tabbar().highlightTab(AppTab.POSTAD);
        final Animation jump = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_jump_anim);
        // An infinite repeat in REVERSE mode with a 500 ms duration moves the arrow out and back
        // every second until the view goes away.
        jump.setRepeatCount(Animation.INFINITE);
        jump.setRepeatMode(Animation.REVERSE);
        jump.setInterpolator(new DecelerateInterpolator());
        jump.setDuration(500);
        arrowView.startAnimation(jump);
    }

    @Override
    public void showNoAdvertsFoundBlock(ProfileAdvertsPresenter.ProfileAdsRequest request) {
        // Unlike showNoAdvertsBlock, this keeps the search panel visible, so the user can change
        // the query that found nothing.
        if (emptyBlock != null) {
            emptyBlock.show(request.section.getPlaceholderImage(), "No ads found for your request");
        }
        adapter().setItems(null);
    }

    @Override
    public void showBlocked(String message, View.OnClickListener clicker) {
        showInstantMessageWithAction(message, R.string.contact_us, clicker);
    }

    @Override
    public void showTabs(List<? extends AdsSection> sections) {
        if (header != null) {
            header.setTabs(sections);
        }
    }

    @Override
    public void showAdverts(List<? extends IListItem> ads, boolean needsClearing) {
        // Hides the empty block first so that it does not stay above the newly shown ads.
        if (emptyBlock != null) {
            emptyBlock.hide();
        }
        super.showAdverts(ads, needsClearing);
    }

    @Override
    public void showAdsCounts(Map<AdsSection, Integer> counts, Map<AdsSection, Integer> additionalCounts) {
        if (header != null) {
            header.setCounts(counts, additionalCounts);
        }
    }

    @Override
    public void showCurrentTab(AdsSection section) {
        if (this.header != null) {
            this.header.setCurrentTab(section);
        }
        // Hints are only offered in the ACTIVE section, so leaving it drops any that are still
        // pending.
        if (section != AdsSection.ACTIVE) {
            if (hintsHelper != null) hintsHelper.dismissAllPendingHints();
        }
    }

    @Override
    public void onClick(View sender) {
        // Each branch casts the view tag to a fixed type: Long for see_original, Integer for
        // ad_unchanged, AdItem or AdEditableItem for the ad buttons. Cells must set a tag of that
        // type. An unmatched view whose tag is an AdItem opens that advert, and anything else goes
        // to super.
        int id = sender.getId();
        if (id == R.id.section) {
            AdsSection sec = (AdsSection) sender.getTag();
            presenter.setCurrentSection(sec);
        } else if (id == R.id.see_original) {
            Long advertId = (Long) sender.getTag();
            // The long advert id is narrowed with intValue for the request builder.
            open(RequestBuilder.makeAdvert(
                    advertId.intValue(), new AdItemListInfo(AdItemReferral.MY_ADS, 0)
            ));
        } else if (id == R.id.move_booster) {
            open(RequestBuilder.makeMoveBoosterAds(
                    Parsers.forEditableAdItem().jsonify(sender.getTag())
            ));
        } else if (id == R.id.promo_ctr_ad) {
            AdEditableItem ad = (AdEditableItem) sender.getTag();
            presenter.openSingleTop(ad);
        } else if (id == R.id.ad_unchanged_close) {
            showUnchangedBlock(false, null);
        } else if (id == R.id.ad_unchanged) {
            Integer unchangedAdId = (Integer) sender.getTag();
            presenter.openUnchangedAdvert(unchangedAdId);
            showUnchangedBlock(false, null);
        } else if (id == R.id.postAd) {
            // Without a profile, the post-ad request goes to the auth resolver under
            // UserAction.POST_AD instead of being opened.
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                callbacks.resolveAuthErrorForRequest(UserAction.POST_AD, RequestBuilder.makePostAd(null));
            } else {
                open(RequestBuilder.makePostAd(null));
            }
        } else if (id == R.id.edit) {
            final AdItem ad = (AdItem) sender.getTag();
            open(RequestBuilder.makeEditAd((int) ad.getId()));
        } else if (id == R.id.close) {
            final AdEditableItem ad = (AdEditableItem) sender.getTag();
            presenter.closeOrDeleteAd(ad);
        } else if (id == R.id.renew) {
            final AdItem ad = (AdItem) sender.getTag();
            presenter.renewAd(ad);
        } else if (id == R.id.topad) {
            final AdItem ad = (AdItem) sender.getTag();
            presenter.topAd(ad);
        } else if (id == R.id.stat_but) {
            open(RequestBuilder.makeChart());
        } else if (id == R.id.ad_views) {
            final AdItem ad = (AdItem) sender.getTag();
            PageRequest request = RequestBuilder.makeChart((int) ad.getId());
            // The extra is small/bold markup that embeds the ad title.
            request.setExtra("<small>Statistics on <b>" + ad.getTitle() + "</b></small>");
            open(request);
        } else if (id == R.id.move_booster) {
            open(RequestBuilder.makeMoveBoosterAds(
                    Parsers.forEditableAdItem().jsonify(sender.getTag())
            ));
        } else if (id == R.id.filter) {
            presenter.openCategoryPicker();
        } else if (id == R.id.search_bar) {
            // The search field's editor-action listener passes the EditText itself as the sender,
            // so the query is read from it here.
            presenter.searchText(((EditText) sender).getText().toString());
            callbacks.hideSoftKeyboard();
        } else if (sender.getTag() instanceof AdItem) {
            openAdvert((AdItem) sender.getTag());
        } else {
            super.onClick(sender);
        }
    }

    @Override
    public void openCategoryPicker(List<Category> allowedCategories, final int currentCategory) {
        // Fewer than 10 allowed categories show an inline popup anchored on the filter icon. A
        // null list or one with 10 or more opens the full tree picker; for example 4 categories
        // give the popup and 12 give the picker.
        if (allowedCategories != null && allowedCategories.size() < 10) {
            PopupList.withItems(getActivityContext(), allowedCategories)
                    .customItemListAdapter(new PopupList.IItemListAdapter<Category>() {
                        @Override
                        public int getItemLayout(Category item, int position) {
                            return R.layout.popup_item_icon;
                        }

                        @Override
                        public void bind(View view, Category item, int position) {
                            final TextView text = (TextView) view.findViewById(R.id.text);
                            text.setText(item.name);
                            // The current category is drawn green, the others in the normal text
                            // colour.
                            text.setTextColor(ContextCompat.getColor(
                                    text.getContext(),
                                    item.id == currentCategory ? R.color.green : R.color.text
                            ));
                            final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                            if (icon != null) {
                                icon.setVisibility(View.GONE);
                            }
                        }
                    })
                    .splitterLayout(R.layout.split_line)
                    .listener(item -> {
                        // A null item maps to 0, the same value the tree picker path sends.
                        presenter.searchCategory(item == null ? 0 : item.id);
                    })
                    .show(searchPanel.getFilterView());
        } else {
            final Intent intent = CategoryTreePickerActivity.createIntent(
                    ProfileAdvertsPage.this,
                    currentCategory, true, 0, 0L, null
            );
            // The picker is limited to the listed ids only when the list is non-empty. The ids
            // travel as a JSON array string, for example "[3,17]"; a null or empty list leaves the
            // picker unrestricted.
            if (allowedCategories != null && !allowedCategories.isEmpty()) {
                intent.putExtra("category_ids", new JSONArray(Stream.of(allowedCategories)
                        .map(c -> c.id).toList()).toString());
            }
            startActivityForResult(intent, REQUEST_PICK_CATEGORY);
        }
    }

    @Override
    public void showFilterState(boolean active) {
        searchPanel.showFilterState(active);
    }

    @Override
    public void showSearchText(String keyword) {
        searchPanel.setText(keyword);
    }

    @Override
    protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        final boolean processed;
        // This request code is marked processed whatever the resultCode, so super never sees it;
        // any other code is passed on.
        switch (requestCode) {
            case REQUEST_PICK_CATEGORY:
                CategoryTreePickerActivity.parseIntent(data, category -> {
                    presenter.searchCategory(category == null ? 0 : category.id);
                });
                processed = true;
                break;

            default:
                processed = false;
                break;
        }

        if (!processed) {
            super.onModalActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateAdvert(AdItem ad) {
        // Rebinds the changed ad's cell; because change animations are off, it updates in place.
        adapter().notifyItemUpdated(ad);
    }

    private void showUnchangedBlock(boolean show, UnchangedInfo unchangedInfo) {
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // A retry asks for the next page again rather than reloading the whole list.
        presenter.loadMoreAds();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh forces a full reload through the presenter.
        presenter.forceReloadAds();
    }

    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        presenter.loadMoreAds();
    }

    @Override
    protected void saveViewState() {
        super.saveViewState();
        // The presenter writes its state into the page request, which setInitialData reads back on
        // the next onViewCreated; the scroll position is saved as 0 rather than the current
        // offset.
        presenter.saveState(this.request);
        saveScrollPosition(0);
    }

    @Override
    protected void saveListStateAtItem(IListItem item) {
    }

    @Override
    public void showLoadingState(boolean isLoadingList) {
        super.showLoadingState(isLoadingList);
        // Starting a load clears any earlier failure, so the footer does not show the retry panel
        // and the spinner together.
        this.isLoadingFailed = false;
        this.isLoadingList = isLoadingList;
    }

    @Override
    public void showLoadingError() {
        super.showLoadingError();
        // A failure ends the loading state and turns on the retry panel.
        this.isLoadingList = false;
        this.isLoadingFailed = true;
    }

    @Override
    public void hideLoadingError() {
        super.hideLoadingError();
        this.isLoadingFailed = false;
    }

    /**
     * Builds the footer for the adapter. bind reads the page's current loading flags each time, so
     * the footer shows the latest state whenever it is rebound.
     */
    private class RetryFooterDelegate implements IFooterViewHolderFactory {

        @Override
        public TypedViewHolder createViewHolder(ViewGroup parent) {
            // The new holder is also stored in the inherited retryFooter field.
            return retryFooter = new RetryFooterHolder(
                    getLayoutInflater().inflate(RetryFooterHolder.LAYOUT, parent, false),
                    ProfileAdvertsPage.this
            );
        }

        @Override
        public void bind(TypedViewHolder holder) {
            final RetryFooterHolder retryFooterHolder = (RetryFooterHolder) holder;
            retryFooterHolder.showLoadingState(isLoadingList);
            retryFooterHolder.showRetryPanel(isLoadingFailed);
        }

        @Override
        public int getViewType() {
            return RetryFooterHolder.LAYOUT;
        }
    }
}
