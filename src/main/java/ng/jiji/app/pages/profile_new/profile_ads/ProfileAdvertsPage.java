/*
 * Shows the adverts tied to the MY_ADS referral as a lazily loaded list and acts as the view for
 * ProfileAdvertsPresenter. onViewCreated builds the presenter, binds the views and then asks it to
 * present, after which the presenter calls back into the show… methods. The list adapter carries
 * three headers (section tabs, search panel, empty-state block) and a retry footer whose look
 * follows the isLoadingList and isLoadingFailed flags. Clicks from cells and headers land in
 * onClick, which forwards each one to the presenter or opens another page. Category filtering uses
 * a popup for short suggestion lists and otherwise a picker activity, whose result comes back
 * through onModalActivityResult.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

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

public class ProfileAdvertsPage extends BaseLazyAdvertListPage implements ProfileAdvertsPresenter.IView {

    {
        layout = R.layout.fragment_my_ads;
    }

    private ProfileAdvertsPresenter presenter;
    private ProfileAdvertsTabsViewHolder header;
    private ProfileAdvertsSearchViewHolder searchPanel;
    private View arrowView;
    private ProfileNoAdvertsViewHolder emptyBlock;

    /**
     * These flags mirror the loading state for the retry footer. RetryFooterDelegate.bind reads
     * both flags each time the footer is rebound.
     */
    private boolean isLoadingList = false;
    private boolean isLoadingFailed = false;
    /**
     * Created lazily by hintsHelper(). Code that must not create it, such as the scrolling and tab
     * callbacks, checks this field for null directly.
     */
    private HintsPageHelper hintsHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter is built and given the page request before bindSubviews, so the adapter's
        // shown-listener can query it. present() runs last so that the views it updates already
        // exist.
        presenter = new ProfileAdvertsPresenter(this);
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
    }

    @Override
    public void bindSubviews(View _root) {
        super.bindSubviews(_root);
        arrowView = _root.findViewById(R.id.arrow);
        initList();

        // Turning off change animations makes change notifications, such as those from
        // updateAdvert, rebind the cell without a cross-fade.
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
        EditableAdsAdapter adapter = new EditableAdsAdapter(getApplicationContext(), this);
        // Runs as each cell is shown. In the ACTIVE section it offers at most one hint per cell
        // and only for a visible button, trying the renew button before the top-ad button. It
        // returns whatever showHint reports; every other case returns false.
        adapter.setOnViewHolderShownListener((viewHolder, item, position) -> {
            if (presenter.getCurrentSection() == AdsSection.ACTIVE) {
                if (viewHolder instanceof EditAdHolder) {
                    final EditAdHolder holder = (EditAdHolder) viewHolder;
                    if (holder.getRenew().getVisibility() == View.VISIBLE) {
                        return hintsHelper().showHint(AppHint.PROFILE_RENEW_AD, isScrollStateIdle, holder.getRenew());
                    }
                    if (holder.getTopad().getVisibility() == View.VISIBLE) {
                        return hintsHelper().showHint(AppHint.PROFILE_TOP_AD, isScrollStateIdle, holder.getTopad());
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
        // Skipped while the page is finishing or when no hint has been requested yet, so scrolling
        // alone never creates the helper.
        if (!isFinishing() && hintsHelper != null) {
            hintsHelper.onUserFinishedScrolling();
        }
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        // The headers are added one after another: tabs, then search panel, then the empty-state
        // block. Each is inflated against the list without being attached to it.
        header = new ProfileAdvertsTabsViewHolder(
                getLayoutInflater().inflate(ProfileAdvertsTabsViewHolder.LAYOUT, list, false), this);
        adapter.addHeader(header);

        searchPanel = new ProfileAdvertsSearchViewHolder(
                getLayoutInflater().inflate(ProfileAdvertsSearchViewHolder.LAYOUT, list, false), this
        );
        adapter.addHeader(searchPanel);

        emptyBlock = new ProfileNoAdvertsViewHolder(
                getLayoutInflater().inflate(ProfileNoAdvertsViewHolder.LAYOUT, list, false)
        );
        adapter.addHeader(emptyBlock);
    }

    @Override
    public void showSearchPanel(boolean visible) {
        searchPanel.show(visible);
    }

    @Override
    public void showNoAdvertsBlock(AdsSection forSection) {
        // emptyBlock stays null until setupHeaders has run, hence the check. searchPanel has no
        // such guard and must already exist.
        if (emptyBlock != null) {
            emptyBlock.show(forSection.getPlaceholderImage(), getString(forSection.getPlaceholderText()));
        }
        searchPanel.show(false);
        adapter().setItems(null);
    }

    @Override
    public void showPostAdAnimation() {
        // Removes the tabs and search headers but keeps the empty block. It then shows the arrow,
        // starts it bouncing and highlights the POSTAD tab.
        adapter.removeHeaders(Lists.newArrayList(header, searchPanel));

        arrowView.setVisibility(View.VISIBLE);
        callbacks().tabbar().highlightTab(AppTab.POSTAD);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_jump_anim);
        // With infinite repeats in REVERSE mode, the 500 ms jump plays forward and then backward
        // without stopping.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);

        arrowView.startAnimation(anim);
    }

    @Override
    public void showNoAdvertsFoundBlock(ProfileAdvertsPresenter.ProfileAdsRequest request) {
        if (emptyBlock != null) {
            // Unlike showNoAdvertsBlock, this leaves the search panel as it is, so the query can
            // still be edited.
            emptyBlock.show(request.section.getPlaceholderImage(), "No ads found for your request");
        }
        adapter().setItems(null);
    }

    @Override
    public void showBlocked(String note, View.OnClickListener clicker) {
        showInstantMessageWithAction(note, R.string.contact_us, clicker);
    }

    @Override
    public void showTabs(List<? extends AdsSection> sections) {
        if (header != null) {
            header.setTabs(sections);
        }
    }

    @Override
    public void showAdverts(List<? extends IListItem> items, boolean merge) {
        // Hides any placeholder before the base class renders the items, so an earlier "no ads"
        // message does not sit above new results.
        if (emptyBlock != null) {
            emptyBlock.hide();
        }
        super.showAdverts(items, merge);
    }

    @Override
    public void showAdsCounts(Map<AdsSection, Integer> counts, Map<AdsSection, Integer> limits) {
        if (header != null) {
            header.setCounts(counts, limits);
        }
    }

    @Override
    public void showCurrentTab(AdsSection section) {
        if (header != null) {
            header.setCurrentTab(section);
        }
        // Hints are only offered in the ACTIVE section (see createAdapter), so moving to any other
        // section drops the queued ones.
        if (section != AdsSection.ACTIVE && hintsHelper != null) {
            hintsHelper.dismissAllPendingHints();
        }
    }

    @Override
    public void onClick(View v) {
        // Cells and headers share this page as their click listener. The view id picks the action,
        // and v.getTag() carries its data, whose type depends on the id (AdsSection, Long,
        // AdEditableItem, Integer or AdItem).
        final int id = v.getId();
        if (id == R.id.section) {
            presenter.setCurrentSection((AdsSection) v.getTag());
        } else if (id == R.id.see_original) {
            long id1 = (long) v.getTag();
            // The tag is unboxed as a long and narrowed to int for the request builder.
            open(RequestBuilder.makeAdvert((int)id1, new AdItemListInfo(AdItemReferral.MY_ADS, 0)));
        } else if (id == R.id.move_booster) {
            open(RequestBuilder.makeMoveBoosterAds(
                    Parsers.forEditableAdItem().jsonify(v.getTag())
            ));
        } else if (id == R.id.promo_ctr_ad) {
            presenter.openSingleTop((AdEditableItem) v.getTag());
        } else if (id == R.id.ad_unchanged_close) {
            showUnchangedBlock(false, null);
        } else if (id == R.id.ad_unchanged) {
            Integer id1 = (Integer) v.getTag();
            presenter.openUnchangedAdvert(id1);
            showUnchangedBlock(false, null);
        } else if (id == R.id.postAd) {
            // Without a profile, the post-ad request goes to the auth flow instead of being opened
            // directly.
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                callbacks.resolveAuthErrorForRequest(UserAction.POST_AD, RequestBuilder.makePostAd(null));
            } else {
                open(RequestBuilder.makePostAd(null));
            }
        } else if (id == R.id.edit) {
            AdItem ad = (AdItem) v.getTag();
            open(RequestBuilder.makeEditAd((int) ad.getId()));
        } else if (id == R.id.close) {
            AdEditableItem ad = (AdEditableItem) v.getTag();
            presenter.closeOrDeleteAd(ad);
        } else if (id == R.id.renew) {
            AdItem ad = (AdItem) v.getTag();
            presenter.renewAd(ad);
        } else if (id == R.id.topad) {
            AdItem ad = (AdItem) v.getTag();
            presenter.topAd(ad);
        } else if (id == R.id.stat_but) {
            open(RequestBuilder.makeChart());
        } else if (id == R.id.ad_views) {
            AdItem ad = (AdItem) v.getTag();
            PageRequest request = RequestBuilder.makeChart((int) ad.getId());
            // The extra is an HTML-formatted caption that names the ad, with its title in bold.
            request.setExtra("<small>Statistics on <b>" + ad.getTitle()+ "</b></small>");
            open(request);
        } else if (id == R.id.move_booster) {
            open(RequestBuilder.makeMoveBoosterAds( Parsers.forEditableAdItem().jsonify(v.getTag()) ));
        } else if (id == R.id.filter) {
            presenter.openCategoryPicker();
        } else if (id == R.id.search_bar) {
            // The clicked view is the search field itself, which the search holder passes on
            // editor actions, so its current text is the query.
            presenter.searchText(((EditText) v).getText().toString());
            callbacks.hideSoftKeyboard();
        } else if (v.getTag() instanceof AdItem) {
            openAdvert(((AdItem) v.getTag()));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void openCategoryPicker(List<Category> suggestedCategories, int selectedCategoryId) {
        // Fewer than 10 suggestions, including an empty list, show an inline popup anchored to the
        // filter icon. Null or 10 or more open the full category tree picker instead.
        if (suggestedCategories != null && suggestedCategories.size() < 10) {
            PopupList.withItems(getActivityContext(), suggestedCategories)
                    .customItemListAdapter(new PopupList.IItemListAdapter<Category>() {
                        @Override
                        public int getItemLayout(Category item, int position) {
                            return R.layout.popup_item_icon;
                        }

                        @Override
                        public void bind(View view, Category item, int position) {
                            TextView textView = view.findViewById(R.id.text);
                            textView.setText(item.name);
                            // The currently selected category is drawn in green and the others in
                            // the normal text colour.
                            textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                                    item.id == selectedCategoryId ? R.color.green : R.color.text));

                            ImageView imgView = view.findViewById(R.id.icon);
                            if (imgView != null) {
                                imgView.setVisibility(View.GONE);
                            }
                        }

                    })
                    .splitterLayout(R.layout.split_line)
                    .listener(category -> {
                        // Choosing nothing (null) maps to category id 0.
                        presenter.searchCategory(category == null ? 0 : category.id);
                    }).show(searchPanel.getFilterView());
        } else {
            Intent intent = CategoryTreePickerActivity.createIntent(this,
                    selectedCategoryId, true, 0,
                    0L, null);
            // Here the list has 10 or more entries, passed as a JSON array of ids under
            // "category_ids", for example "[12,40,57,…]".
            if (suggestedCategories != null && !suggestedCategories.isEmpty()) {
                List<Integer> ids = Stream.of(suggestedCategories)
                        .map(category -> category.id)
                        .toList();
                intent.putExtra("category_ids",
                        new JSONArray(ids).toString());
            }
            // onModalActivityResult matches request code 2915 to send the picked category back to
            // the presenter.
            startActivityForResult(intent, 2915);
        }
    }

    @Override
    public void showFilterState(boolean filtered) {
        searchPanel.showFilterState(filtered);
    }

    @Override
    public void showSearchText(String text) {
        searchPanel.setText(text);
    }

    @Override
    protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2915) {
            // Uses the same null-to-0 mapping as the popup path, so both pickers feed
            // presenter.searchCategory in the same way.
            CategoryTreePickerActivity.parseIntent(data,
                    category -> presenter.searchCategory(category == null ? 0 : category.id)
            );
        } else {
            super.onModalActivityResult(requestCode, resultCode, data);
        }
    }

    private void showUnchangedBlock(boolean show, final UnchangedInfo info) {
    }

    @Override
    public void updateAdvert(AdItem item) {
        // Refreshes only the cell that holds this ad. Change animations were turned off in
        // bindSubviews.
        adapter().notifyItemUpdated(item);
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // A retry asks the presenter for more ads, which is the same call made on reaching the
        // list end.
        presenter.loadMoreAds();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh makes the presenter reload the ads by force instead of paging.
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
        // Presenter state is written into the page request, which onViewCreated hands back through
        // setInitialData. The scroll position is stored as 0.
        presenter.saveState(request);
        saveScrollPosition(0);
    }

    @Override
    protected void saveListStateAtItem(IListItem item) { }

    @Override
    public void showLoadingState(boolean isLoading) {
        super.showLoadingState(isLoading);
        // Both starting and finishing a load clear any earlier failure flag.
        this.isLoadingFailed = false;
        this.isLoadingList = isLoading;
    }

    @Override
    public void showLoadingError() {
        // A failure ends loading and switches the footer to its retry panel on the next bind.
        super.showLoadingError();
        this.isLoadingList = false;
        this.isLoadingFailed = true;
    }

    @Override
    public void hideLoadingError() {
        super.hideLoadingError();
        this.isLoadingFailed = false;
    }

    @Override
    protected void setupFooters() {
        super.setupFooters();
        // The base footers are removed and replaced by a single factory. The retry footer holder
        // is created by RetryFooterDelegate rather than by createRetryFooter.
        adapter.removeFooters();
        adapter.addFooterFactory(new RetryFooterDelegate());
    }

    @Override
    protected RetryFooterHolder createRetryFooter() {
        return null;
    }

    @Override
    protected CharSequence getTitle() {
        return "My adverts";
    }

    /**
     * Builds the retry footer and stores it in the inherited retryFooter field. On each bind it
     * applies isLoadingList and isLoadingFailed, and it uses the footer's layout id as its view
     * type.
     */
    private class RetryFooterDelegate implements IFooterViewHolderFactory {

        @Override
        public TypedViewHolder createViewHolder(ViewGroup parent) {
            retryFooter = new RetryFooterHolder(
                    getLayoutInflater().inflate(RetryFooterHolder.LAYOUT, parent, false),
                    ProfileAdvertsPage.this);
            return retryFooter;
        }

        @Override
        public void bind(TypedViewHolder viewHolder) {
            RetryFooterHolder holder = (RetryFooterHolder) viewHolder;
            holder.showLoadingState(isLoadingList);
            holder.showRetryPanel(isLoadingFailed);
        }

        @Override
        public int getViewType() {
            return RetryFooterHolder.LAYOUT;
        }
    }

}
