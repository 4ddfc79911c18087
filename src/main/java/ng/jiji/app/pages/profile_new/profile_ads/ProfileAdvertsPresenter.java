/*
 * Presents the signed-in user's own adverts, split into section tabs, and loads them one page at a
 * time. The current section, page, category and search text live in one mutable request object,
 * and each network call works on a snapshot of it. A response whose snapshot no longer matches the
 * current request is dropped. Per-section counts, and the counts the user last saw (kept in
 * preferences), drive the tab badges. Owner actions (close, delete, top, renew, publish draft)
 * update those counts and the loaded list locally instead of reloading. Restoring the page means
 * calling setInitialData, then present; saveState writes the same fields back.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.content.Context;
import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.ad_editable.AdOwnerAction;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.categories.entities.Category;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;

import org.json.JSONObject;

class ProfileAdvertsPresenter extends BasePresenter<ProfileAdvertsPresenter.IView> {
	
	interface IView extends IBaseView {
		void showCurrentTab(AdsSection section);
		void showTabs(List<? extends AdsSection> sections);
		void showAdsCounts(Map<AdsSection, Integer> counts, Map<AdsSection, Integer> newCounts);
		void showLoadingState(boolean loading);
		void showAdverts(List<? extends IListItem> ads, boolean reset);
		void showLoadingError();
		void showNoAdvertsBlock(AdsSection section);
		void showNoAdvertsFoundBlock(ProfileAdsRequest request);
		void showBlocked(String msg, View.OnClickListener click);
		void restoreScrollPosition();
		void showPostAdAnimation();
		void showSearchPanel(boolean visible);
		void showSearchText(String searchText);
		void showFilterState(boolean hasFilter);
		void updateAdvert(AdItem ad);
		void openCategoryPicker(List<Category> categories, int selectedCategoryId);
		NavigateCallbacks callbacks();
	}
	
	/**
	 * Application context to retrieve and save persistent data
	 */
	private Context appContext;
	
	/**
	 * Currently shown search request
	 */
	private ProfileAdsRequest request;
	
	/**
	 * Latest sent search request
	 */
	private ProfileAdsRequest latestRequest;
	
	/**
	 * Task for latest sent search network request
	 */
	private ICancellable lastRequestTask;
	
	/**
	 * Ads count per section, null until page params or a response supply them; owner actions
	 * adjust it in place.
	 */
	private Map<AdsSection, Integer> adsCounts;
	/**
	 * Category ids of the user's adverts, offered by the category picker.
	 */
	private List<Integer> categories;
	/**
	 * Counts the user last saw per section, loaded from preferences; shown next to adsCounts so
	 * the view can tell what changed.
	 */
	private Map<AdsSection, Integer> lastVisitedCounts;
	/**
	 * Null means nothing loaded yet, which makes present start a load instead of showing the list.
	 */
	private List<AdItem> ads;
	/**
	 * Cleared when a page comes back empty, on S_NOT_FOUND or when the user is blocked;
	 * loadMoreAds does nothing while it is false.
	 */
	private boolean canFetchMore;
	private int totalFound;
	/**
	 * Blocks overlapping loads; forceReloadAds resets it so a new request can start while an old
	 * one is still pending.
	 */
	private boolean isLoading;
	
	/**
	 * Created lazily by manager(), because it needs view.callbacks().
	 */
	private AdvertManager manager;
	
	ProfileAdvertsPresenter(IView view) {
		super(view);
		// Defaults to the ACTIVE section, page 1, with no search text or category.
		this.request = new ProfileAdsRequest(AdsSection.ACTIVE);
		this.isLoading = false;
		this.appContext = view.getApplicationContext();
		this.lastVisitedCounts = AdPrefsNew.getProfileAdvertsCounts(appContext);
	}
	
	/**
	 * Restores state from a saved page request. The section comes from the extra slug and falls
	 * back to ACTIVE. Category and search text are restored only when saved ads exist. Otherwise
	 * the list is reset (ads null, totalFound -1, canFetchMore true), so present fetches page 1.
	 */
	void setInitialData(PageRequest r) {
		request.section = AdsSection.parseSlug(r.getExtra(), AdsSection.ACTIVE);
		if (r.getParams() != null) {
			ProfileAdvertsResponseParser parser = new ProfileAdvertsResponseParser(0, 0);
			adsCounts = parser.parseAdsCounts(r.getParams());
			categories = parser.parseCategories(r.getParams().optJSONArray("categories"));
		}
		if (r.getData() != null && !r.getData().isEmpty()) {
			this.totalFound = r.getDataCount();
			this.request.page = r.getPage();
			// A saved page below 1 is clamped, so paging restarts at 1 rather than at 0 or a
			// negative page.
			if (request.page < 1) request.page = 1;
			this.request.categoryId = (r.getParams() == null) ? 0 : r.getParams().optInt("category_id", 0);
			this.request.searchText = (r.getParams() == null) ? null : JSON.optString(r.getParams(), "query");
			this.ads = new ArrayList<>(r.getData().size());
			Parsers.forEditableAdList().parseList(r.getData(), this.ads);
			this.canFetchMore = r.canFetchMore();
		} else {
			this.ads = null;
			this.totalFound = -1;
			this.canFetchMore = true;
		}
	}
	
	/**
	 * Mirror of setInitialData: it writes the section slug, counts, categories and the active
	 * filters into params. Category is written only when above 0, and query only when non-empty.
	 * An empty list is saved as dataCount -1, page 1 and canFetchMore true, which setInitialData
	 * reads as "reload".
	 */
	void saveState(PageRequest r) {
		r.setExtra(request.section.getSlug());
		r.setParams(new JSONObject());
		if (adsCounts != null || categories != null) {
			try {
				ProfileAdvertsResponseParser parser = new ProfileAdvertsResponseParser(0, 0);
				if (adsCounts != null) parser.serializeAdsCounts(r.getParams(), adsCounts);
				if (categories != null) r.getParams().putOpt("categories", parser.serializeCategories(categories));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (request.categoryId > 0) r.getParams().put("category_id", request.categoryId);
			if (request.searchText != null && !request.searchText.isEmpty()) r.getParams().put("query", request.searchText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ads == null || ads.isEmpty()) {
			r.setData((List<JSONObject>) null);
			r.setDataCount(-1);
			r.setPage(1);
			r.setCanFetchMore(true);
		} else {
			r.setData(Parsers.forEditableAdList().saveList(ads, new ArrayList<>()));
			r.setDataCount(totalFound);
			r.setPage(this.request.page);
			r.setCanFetchMore(this.canFetchMore);
		}
	}
	
	/**
	 * Tabs are shown in a fixed order. With restored ads the list is redrawn with reset and the
	 * scroll position restored; otherwise the first page load starts.
	 */
	void present() {
		view.showTabs(Lists.newArrayList(
				AdsSection.ACTIVE,
				AdsSection.MODERATION,
				AdsSection.DECLINED,
				AdsSection.DRAFT,
				AdsSection.CLOSED,
				AdsSection.ALL));
		showAdsCounts();
		displayCurrentTab();
		if (ads != null) {
			isLoading = false;
			view.showLoadingState(isLoading);
			view.showAdverts(ads, true);
			view.restoreScrollPosition();
		} else {
			loadMoreAds();
		}
	}
	
	private void showAdsCounts() {
		if (adsCounts != null) {
			view.showAdsCounts(adsCounts, lastVisitedCounts);
		}
	}
	
	/**
	 * Only the ACTIVE section gets the search panel, its text and its filter badge.
	 */
	private void displayCurrentTab() {
		view.showCurrentTab(request.section);
		if (request.section == AdsSection.ACTIVE) {
			view.showSearchPanel(true);
			view.showSearchText(request.searchText);
			view.showFilterState(request.hasFilter());
		} else {
			view.showSearchPanel(false);
		}
	}
	
	/**
	 * Each call fetches request.page. The page number advances only inside the callback, so a
	 * second call before the response would ask for the same page; isLoading prevents this. The
	 * parser also receives the current page and the number of ads already loaded.
	 */
	void loadMoreAds() {
		if (isLoading || !canFetchMore) return;
		isLoading = true;
		view.showLoadingState(isLoading);
		// The snapshot is an independent copy, so later changes to request (page, section,
		// filters) make the equality check below fail.
		latestRequest = request.copy();
		final ProfileAdsRequest sentRequest = latestRequest;
		int adsCount = ads == null ? 0 : ads.size();
		String url = URL.PROFILE_ADVERTS(request.page, request.section.getSlug(), request.categoryId, request.searchText);
		lastRequestTask = JijiApp.app().getApi().profileAdverts(url, new ProfileAdvertsResponseParser(request.page, adsCount), r -> {
			// Drop a response whose own request no longer matches the current one, such as one
			// sent for another section, search or category.
			if (!request.isEqualTo(sentRequest)) return;
			isLoading = false;
			latestRequest = null;
			lastRequestTask = null;
			// Loading state is cleared before this check, so the presenter stays consistent even
			// when the view has gone.
			if (isFinishing()) return;
			view.showLoadingState(isLoading);
			if (r.isSuccess()) {
				canFetchMore = r.getResult().hasMoreAds();
				// Counts are replaced only when the response carries a non-empty map; then the
				// current section's count is stored as viewed.
				if (r.getResult().getAdsCounts() != null && !r.getResult().getAdsCounts().isEmpty()) {
					adsCounts = r.getResult().getAdsCounts();
					showAdsCounts();
					saveCurrentSectionCountAsViewed();
				}
				List<AdItem> newAds = r.getResult().getItems();
				// An empty page ends paging. The empty-state block is shown only on page 1, so a
				// later empty page leaves the list as it is.
				if (newAds == null || newAds.isEmpty()) {
					if (request.page == 1) {
						handleEmptyAdsList();
					}
					request.page += 1;
					canFetchMore = false;
				} else {
					if (ads == null || ads.isEmpty()) {
						ads = new ArrayList<>(newAds);
					} else {
						// Ads can shift between pages, so items whose id is already loaded are
						// filtered out. Example: loaded ids {1,2,3}, page returns {3,4}; only 4 is
						// appended and passed to showAdverts without reset.
						Set<Long> loadedIds = Stream.of(ads).map(AdItem::getId).collect(Collectors.toSet());
						newAds = Stream.of(newAds).filterNot(item -> loadedIds.contains(item.getId())).toList();
						ads.addAll(newAds);
					}
					request.page += 1;
					view.showAdverts(newAds, false);
				}
				if (r.getResult().getCategories() != null && !r.getResult().getCategories().isEmpty()) {
					categories = r.getResult().getCategories();
				}
			} else {
				// S_NOT_FOUND stops paging silently. S_ERROR shows an error but keeps
				// canFetchMore, so a later loadMoreAds retries the same page.
				switch (r.getStatus()) {
					case S_NOT_FOUND:
						canFetchMore = false;
						break;
					case S_USER_BLOCKED:
						canFetchMore = false;
						onUserBlocked(r.getErrorBody());
						break;
					case S_ERROR:
						view.showLoadingError();
						break;
					default:
						//let other views handle other errors
						view.handleError(r.getStatus(), r.getErrorBody());
						break;
				}
			}
		});
	}
	
	/**
	 * An active filter or search shows the "nothing found" block. Otherwise all section counts are
	 * summed. Example: {ACTIVE:0, DRAFT:2} sums to 2, so the current section's empty block is
	 * shown. Unknown counts also count as not-zero. Only a known total of 0 shows the ALL block,
	 * plus the post-ad animation for non-agents.
	 */
	private void handleEmptyAdsList() {
		if (request.hasFilter() || (request.searchText != null && !request.searchText.isEmpty())) {
			view.showNoAdvertsFoundBlock(request);
		} else {
			boolean totalZeroAds = adsCounts != null
					&& Stream.of(adsCounts.values())
					.reduce((first, second) -> first + second)
					.orElse(0) == 0;
			if (!totalZeroAds) {
				view.showNoAdvertsBlock(request.section);
			} else {
				view.showNoAdvertsBlock(AdsSection.ALL);
				if (!JijiApp.app().getProfileManager().isAgent()) {
					view.showPostAdAnimation();
				}
			}
		}
	}
	
	/**
	 * ALL is never recorded. Preferences are written only when the count differs from the stored
	 * one.
	 */
	private void saveCurrentSectionCountAsViewed() {
		if (request.section != AdsSection.ALL && adsCounts != null) {
			Integer count = adsCounts.get(request.section);
			if (count != null) {
				Integer lastVisitedCount = lastVisitedCounts.get(request.section);
				if (lastVisitedCount == null || !lastVisitedCount.equals(count)) {
					lastVisitedCounts.put(request.section, count);
					AdPrefsNew.setProfileAdvertsCount(appContext, request.section, count);
				}
			}
		}
	}
	
	private void onUserBlocked(JSONObject params) {
		String msg = appContext.getString(R.string.account_suspended);
		// The click forwards the original error body to the view's generic blocked-user handling.
		view.showBlocked(msg, v -> view.handleError(Status.S_USER_BLOCKED, params));
	}
	
	@Override
	public boolean isFinishing() {
		return view == null || view.isFinishing();
	}
	
	/* BUSINESS-LOGIC FLOW */
	
	void setCurrentSection(AdsSection s) {
		if (s == null) return;
		if (request.section != s) {
			request.section = s;
			displayCurrentTab();
			forceReloadAds();
		}
	}
	
	/**
	 * Cancels any pending request and resets paging before loading page 1. isLoading must be
	 * cleared here, or loadMoreAds would return at once while an old request is still marked as
	 * running.
	 */
	void forceReloadAds() {
		try {
			if (lastRequestTask != null) {
				lastRequestTask.cancel();
				lastRequestTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoading = false;
		totalFound = -1;
		request.page = 1;
		ads = null;
		canFetchMore = true;
		//reset adverts list before loading new one (if section was changed)
		view.showAdverts(null, true);
		view.showFilterState(request.hasFilter());
		loadMoreAds();
	}
	
	void openSingleTop(AdEditableItem ad) {
		manager().openSingleTop(ad, createMyAdsRequestWithCurrentTab());
	}
	
	private AdvertManager manager() {
		if (manager == null) {
			manager = new AdvertManager(view.callbacks());
		}
		return manager;
	}
	
	/**
	 * The returned request carries the current section slug, so pages opened from here go back to
	 * the same tab.
	 */
	private PageRequest createMyAdsRequestWithCurrentTab() {
		PageRequest myAdsRequest = RequestBuilder.makeUserAds();
		myAdsRequest.setExtra(request.section.getSlug());
		return myAdsRequest;
	}
	
	void openUnchangedAdvert(int id) {
		view.callbacks().getRouter().open(RequestBuilder.makeEditAd(id));
	}
	
	/**
	 * Ads that can be closed are closed; others are deleted.
	 */
	void closeOrDeleteAd(AdEditableItem ad) {
		if (ad.canClose()) closeAd(ad);
		else deleteAd(ad);
	}
	
	/**
	 * The listener captures the section and its count when the action starts. The callback may
	 * arrive after counts were refreshed, and changeSectionCountSafe then skips the decrement
	 * instead of applying it twice.
	 */
	private void deleteAd(AdItem ad) {
		manager().deleteAd(ad, new AdvertManager.OnAdDeletedListener() {
			private final AdsSection sourceSection = request.section;
			private final Integer sourceSectionAdsCount = getSectionAdsCount(request.section);
			
			@Override
			public void onAdDeleted(AdItem ad) {
				boolean finishing = isFinishing();
				if (!finishing) {
					view.showInstantMessage(2000, R.string.ad_deleted_tmpl, ad.getTitle());
				}
				try {
					if (changeSectionCountSafe(sourceSection, sourceSectionAdsCount, -1) && !finishing) {
						showAdsCounts();
					}
					int index = ads.indexOf(ad);
					if (index >= 0) {
						ads.remove(index);
						if (!finishing) view.showAdverts(ads, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Applies delta only when counts are known and the section's current count still equals the
	 * captured one, and the result is not negative. Example: captured 5, current 5, delta -1
	 * stores 4 and returns true; if a refresh already set 4, it returns false. A change to the
	 * current section is also recorded as viewed.
	 */
	private boolean changeSectionCountSafe(AdsSection section, Integer countToCheck, int delta) {
		if (adsCounts == null) return false;
		if (countToCheck == null || !countToCheck.equals(getSectionAdsCount(section))) return false;
		int updated = countToCheck + delta;
		if (updated < 0) return false;
		adsCounts.put(section, updated);
		if (section == request.section) saveCurrentSectionCountAsViewed();
		return true;
	}
	
	/**
	 * Returns null when no counts are known, so changeSectionCountSafe refuses to adjust them.
	 */
	private Integer getSectionAdsCount(AdsSection section) {
		if (adsCounts == null) return null;
		Integer count = adsCounts.get(section);
		//null when no counts are known at all, 0 when the section has no count
		return (count == null) ? 0 : count;
	}
	
	/**
	 * Moves one ad from the source section to CLOSED in the counts. The local item is marked
	 * closed and renewable, then removed from the shown list if found there.
	 */
	private void closeAd(AdItem ad) {
		manager().closeAd(ad, new AdvertManager.OnAdClosedListener() {
			private final AdsSection sourceSection = request.section;
			private final Integer sourceSectionAdsCount = getSectionAdsCount(request.section);
			private final Integer closedSectionAdsCount = getSectionAdsCount(AdsSection.CLOSED);
			
			@Override
			public void onAdClosed(AdItem ad) {
				boolean finishing = isFinishing();
				if (!finishing) {
					view.showInstantMessage(2000, R.string.ad_closed);
				}
				ad.setStatus("closed");
				if (ad instanceof AdEditableItem) {
					((AdEditableItem) ad).setCanRenew(true);
				}
				if (adsCounts != null) {
					changeSectionCountSafe(sourceSection, sourceSectionAdsCount, -1);
					changeSectionCountSafe(AdsSection.CLOSED, closedSectionAdsCount, 1);
					if (!finishing) showAdsCounts();
				}
				if (ads != null) {
					int indexToRemove = ads.indexOf(ad);
					if (indexToRemove >= 0) {
						ads.remove(indexToRemove);
						if (!finishing) view.showAdverts(ads, true);
					}
				}
			}
		});
	}
	
	/**
	 * A non-empty JSON reply refreshes the item in place. An empty reply opens the top picker for
	 * the ad. Any message is shown either way.
	 */
	void topAd(final AdItem ad) {
		manager().topAd(ad, (ad1, msg, errStatus, json) -> {
			boolean finishing = isFinishing();
			if (json != null && !finishing) {
				if (json.length() > 0) {
					view.updateAdvert(ad1);
				} else {
					manager().openSingleTop(ad1, createMyAdsRequestWithCurrentTab());
				}
			}
			if (!finishing && msg != null && !msg.isEmpty()) {
				view.showInstantMessage(2000, msg);
			}
		});
	}
	
	/**
	 * Publishing moves one ad from DRAFT to MODERATION in the counts and removes it from the list.
	 * Counts are captured when publishing starts, as in deleteAd.
	 */
	private void publishDraftAd(AdItem ad) {
		manager().publishDraftAd(ad, new AdvertManager.OnDraftAdPublishedListener() {
			private final Integer draftAdsCount = getSectionAdsCount(AdsSection.DRAFT);
			private final Integer moderationAdsCount = getSectionAdsCount(AdsSection.MODERATION);
			
			@Override
			public void onDraftAdPublished(AdItem ad) {
				boolean finishing = isFinishing();
				if (!finishing) {
					view.showInstantMessage(1000, R.string.ad_published);
				}
				if (adsCounts != null) {
					changeSectionCountSafe(AdsSection.DRAFT, draftAdsCount, -1);
					changeSectionCountSafe(AdsSection.MODERATION, moderationAdsCount, 1);
					if (!finishing) showAdsCounts();
				}
				if (ads != null) {
					int indexToRemove = ads.indexOf(ad);
					if (indexToRemove >= 0) {
						ads.remove(indexToRemove);
						if (!finishing) view.showAdverts(ads, true);
					}
				}
			}
			
			@Override
			public void onDraftAdPremiumRequired(AdItem ad, JSONObject result) {
				if (view == null || view.isFinishing()) {
					return;
				}
				// When the reply has use_top, the ad is topped first. An empty reply from that
				// falls back to buying a package; otherwise it is handled as published.
				if (result.optBoolean("use_top", false)) {
					//ad can be published by spending an available "author's top"
					manager().topAdRequired(ad, (ad1, msg, errStatus, json) -> {
						if (view == null || view.isFinishing()) return;
						if (json == null || json.length() == 0) {
							//"author's top" was not spent, so a premium package is required
							view.showInstantMessage(1000, R.string.no_tops_buy_and_publish);
							JSONObject paymentParams = result;
							buyPremiumAndPublishAd(ad1, paymentParams);
						} else {
							onDraftAdPublished(ad1);
						}
					});
				} else if (!result.isNull("can_post_with")) {
					buyPremiumAndPublishAd(ad, result);
				}
			}
			
			// Opens the premium picker with packages, can_post_with as the ordered key list, and
			// messages (falling back to page_params). If building params fails, the picker still
			// opens without them.
			private void buyPremiumAndPublishAd(AdItem ad, JSONObject result) {
				if (view == null || view.isFinishing()) return;
				PageRequest r = RequestBuilder.makePremiumPicker(PickerOrigin.PUBLISH_DRAFT,
						(int) ad.getId(), createMyAdsRequestWithCurrentTab());
				try {
					JSONObject messages = result.optJSONObject("messages");
					if (messages == null) messages = result.optJSONObject("page_params");
					r.setParams(new JSONObject()
							.put("packages", result.optJSONObject("packages"))
							.put("ordered_key_list", result.optJSONArray("can_post_with"))
							.put("messages", messages)
							.put("payment_required", true));
					r.setDataReady(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				view.callbacks().getRouter().open(r);
			}
		});
	}
	
	/**
	 * isReactivate is fixed when the call starts. It is true on the CLOSED tab or for an ad whose
	 * status is "closed".
	 */
	void renewAd(AdItem ad) {
		if (ad instanceof AdEditableItem && ((AdEditableItem) ad).isDraft()) {
			//draft ads are published rather than renewed
			publishDraftAd(ad);
			return;
		}
		boolean isReactivate = request.section == AdsSection.CLOSED || "closed".equals(ad.getStatus());
		manager().reactivateOrRenewAd(ad, new AdvertManager.OnRenewAdResultListener() {
			private final AdsSection sourceSection = request.section;
			private final Integer sourceSectionAdsCount = getSectionAdsCount(request.section);
			private final Integer targetSectionAdsCount = getSectionAdsCount(AdsSection.ACTIVE);
			
			@Override
			public void onAdRenew(AdItem ad, Status errStatus) {
				// Continues only when handleError reports it did not handle the status. The ad
				// then loses its RENEW and REACTIVATE actions so they are not offered again.
				if (view != null && !view.handleError(errStatus, null)) {
					ad.renewPublishDate();
					if (ad instanceof AdEditableItem) {
						AdEditableItem editableAd = (AdEditableItem) ad;
						editableAd.setCanRenew(false);
						Set<AdOwnerAction> actions = editableAd.getAvailableActions();
						if (actions != null) {
							actions.removeAll(Lists.newArrayList(AdOwnerAction.RENEW, AdOwnerAction.REACTIVATE));
						}
					}
					updateSections(ad, true);
					view.showInstantMessage(1000, isReactivate ? R.string.ad_reactivated : R.string.ad_renewed);
				}
			}
			
			// Only a reactivation moves counts (source -1, ACTIVE +1) and removes the ad, and only
			// while the user is still on the source tab. A plain renew just refreshes the row.
			// changeDisplayed false updates data without redrawing.
			void updateSections(AdItem ad, boolean changeDisplayed) {
				if (isReactivate) {
					if (adsCounts != null) {
						changeSectionCountSafe(sourceSection, sourceSectionAdsCount, -1);
						changeSectionCountSafe(AdsSection.ACTIVE, targetSectionAdsCount, 1);
						if (changeDisplayed) showAdsCounts();
					}
					if (ads != null && request.section.equals(sourceSection)) {
						int indexToRemove = ads.indexOf(ad);
						if (indexToRemove >= 0) {
							ads.remove(indexToRemove);
							if (changeDisplayed) view.showAdverts(ads, true);
						}
					}
				} else if (changeDisplayed) {
					view.updateAdvert(ad);
				}
			}
			
			@Override
			public void onAdRenewFailed(String message, Status errStatus) {
				if (message == null || message.isEmpty() || view == null || view.isFinishing()) return;
				view.showInstantMessage(1000, message);
			}

			@Override
			public void onAdRenewPremiumRecommended(AdItem ad) {
				if (view == null || view.isFinishing()) return;
				ad.renewPublishDate();
				if (ad instanceof AdEditableItem) {
					AdEditableItem editableAd = (AdEditableItem) ad;
					editableAd.setCanRenew(false);
					Set<AdOwnerAction> actions = editableAd.getAvailableActions();
					if (actions != null) {
						actions.removeAll(Lists.newArrayList(AdOwnerAction.RENEW, AdOwnerAction.REACTIVATE));
					}
				}
				updateSections(ad, false);
				view.callbacks().getRouter().open(RequestBuilder.makePremiumPicker(
						PickerOrigin.RENEWAD, (int) ad.getId(), createMyAdsRequestWithCurrentTab()
				));
			}
			
			@Override
			public void onAdRenewPremiumRequired(AdItem ad, JSONObject result) {
				if (view == null || view.isFinishing()) return;
				PageRequest r = RequestBuilder.makePremiumPicker(PickerOrigin.PAID_RENEW,
						(int) ad.getId(), createMyAdsRequestWithCurrentTab());
				try {
					JSONObject messages = result.optJSONObject("messages");
					if (messages == null) messages = result.optJSONObject("page_params");
					r.setParams(new JSONObject()
							.put("packages", result.optJSONObject("packages"))
							.put("ordered_key_list", result.optJSONArray("can_renew_with"))
							.put("messages", messages)
							.put("payment_required", true));
					r.setDataReady(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				view.callbacks().getRouter().open(r);
			}
		});
	}
	
	/**
	 * Any new text, even null, restarts loading from page 1.
	 */
	void searchText(String searchText) {
		request.searchText = searchText;
		forceReloadAds();
	}
	
	void searchCategory(int categoryId) {
		request.categoryId = categoryId;
		view.showFilterState(request.hasFilter());
		forceReloadAds();
	}
	
	/**
	 * Turns the stored ids into an int array for the categories provider. It prepends an "All
	 * categories" entry with id 0, which hasFilter treats as no filter. With no ids, or on
	 * failure, the picker receives null.
	 */
	void openCategoryPicker() {
		if (categories == null || categories.isEmpty()) {
			view.openCategoryPicker(null, request.categoryId);
		} else try {
			int[] categoryIds = new int[categories.size()];
			for (int i = 0; i < categories.size(); i++) categoryIds[i] = categories.get(i);
			List<Category> cats = JijiApp.app().getCategoriesProvider().getItems(categoryIds);
			cats.add(0, new Category(0, 0, "All categories", null, 0, 0.01f));
			view.openCategoryPicker(cats, request.categoryId);
		} catch (Exception e) {
			e.printStackTrace();
			view.openCategoryPicker(null, request.categoryId);
		}
	}
	
	AdsSection getCurrentSection() {
		return request.section;
	}
	
	/* INTERNAL DATA STRUCTURES */
	
	static class ProfileAdsRequest {
		AdsSection section;
		/**
		 * 1-based page that the next load requests; it is advanced after each successful response.
		 */
		int page;
		String searchText;
		int categoryId;
		
		ProfileAdsRequest(AdsSection section) {
			this.section = section;
			this.page = 1;
			this.searchText = null;
			this.categoryId = 0;
		}
		
		ProfileAdsRequest(ProfileAdsRequest request) {
			this.section = request.section;
			this.page = request.page;
			this.searchText = request.searchText;
			this.categoryId = request.categoryId;
		}
		
		/**
		 * Used to snapshot a sent request so it stays fixed while request changes.
		 */
		ProfileAdsRequest copy() {
			return new ProfileAdsRequest(this);
		}
		
		/**
		 * Requests match only when section, page, category and search text all match; search text
		 * is compared through Strings.compare.
		 */
		boolean isEqualTo(ProfileAdsRequest other) {
			if (other == null) {
				return false;
			}
			if (other.section != section) return false;
			if (other.page != page) return false;
			if (other.categoryId != categoryId) return false;
			return Strings.compare(other.searchText, searchText, true); 
		}
		
		/**
		 * Only a category counts as a filter; search text is checked separately where it matters.
		 */
		boolean hasFilter() {
			return categoryId > 0;
		}
	}
	
}
