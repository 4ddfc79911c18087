/*
 * Runs the home screen: fixed category tiles, personal recommendations shown from the cache and
 * then refreshed from the network, and a paged trending feed of recommended ads. Feed state (ads,
 * page, canFetchMore, loading) is restored from a PageRequest in setInitialData, written back in
 * saveToRequest, and advanced by loadRecommendedAds, which drops ads whose id is already shown and
 * appends the rest. When the list is empty, present and onViewStarted schedule the first page
 * after a one-second delay. trendingClicked starts a load and scrolls once it arrives. Impressions
 * go to the CTR tracker, which starts a listing when page 1 loads and finishes it when the view
 * goes inactive.
 */
package ng.jiji.app.pages.home;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.ImpressionItem;
import ng.jiji.analytics.impressions.ListingParams;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.home.views.IHomeView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.CategoryItem;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class HomePresenter extends BasePresenter<IHomeView> {
	
	private Context appContext;
	
	/**
	 * Restored ads older than 30 minutes are discarded in setInitialData.
	 */
	private static final long TRENDING_EXPIRATION_TIME = TimeUnit.MINUTES.toMillis(30);
	/**
	 * Delay before the first trending page is requested on an empty screen.
	 */
	private static final long TRENDING_ADS_LOAD_TIMEOUT = TimeUnit.SECONDS.toMillis(1);
	
	private List<AdItem> ads;
	/**
	 * Next page to request, starting at 1. It grows only after a response adds at least one new
	 * ad.
	 */
	private int page;
	private boolean canFetchMore;
	/**
	 * Copied from the request's creation time and written back by saveToRequest.
	 */
	private long lastSuccessfulRequestTime;
	private boolean loading;
	/**
	 * Set when trending is tapped before any ads exist. The next successful load scrolls to the
	 * feed once and clears it.
	 */
	private boolean scrollToTrendingOnLoad;
	private int regionId;
	private List<PersonalRecommendation> personalRecommendations;
	
	private final IListingCTRTracker ctrTracker;
	
	public HomePresenter(IHomeView view,
						 IListingCTRTracker ctrTracker) {
		super(view);
		this.ctrTracker = ctrTracker;
		
		appContext = view.getApplicationContext();
	}
	
	/**
	 * Each tile pairs a category id with a label and an icon; "\n" splits a label over two lines.
	 */
	public static List<? extends CategoryItem> getHomeCategories() {
		return Lists.newArrayList(
				new CategoryItem(6,   "Vehicles",      R.drawable.cat_vehicles_new),
				new CategoryItem(9,   "Property",      R.drawable.cat_real_estate_new),
				new CategoryItem(1,   "Phones &\nTablets",  R.drawable.cat_mobile_new  ),
				new CategoryItem(3,   "Electronics",   R.drawable.cat_electronics_new),
				new CategoryItem(4,   "Home &\nGarden",    R.drawable.cat_indoor_new  ),
				new CategoryItem(27,  "Health &\nBeauty", R.drawable.cat_health_new ),
				new CategoryItem(5,   "Fashion",       R.drawable.cat_fashion_new ),
				new CategoryItem(8,   "Hobbies, Art, Sport", R.drawable.cat_art_new  ),
				new CategoryItem(110, "Seeking Work - CV's",   R.drawable.cat_cv_new  ),
				new CategoryItem(140, "Services",      R.drawable.cat_services_new),
				new CategoryItem(47,  "Jobs",          R.drawable.cat_jobs_new    ),
				new CategoryItem(59,  "Babies\n& Kids",       R.drawable.cat_babies_new  ),
				new CategoryItem(7,   "Animals\n& Pets",          R.drawable.cat_pets_new    ),
				new CategoryItem(24,  "Agriculture\n& Food",    R.drawable.cat_agriculture_new),
				new CategoryItem(23,  "Equipment\n& Tools",     R.drawable.cat_tools_new  ),
				new CategoryItem(290, "Repair &\nConstruction", R.drawable.cat_repair_new    )
		);
	}
	
	public void setInitialData(PageRequest request) {

		regionId = Prefs.getRegion(appContext);
		canFetchMore = true;
		
		if (request != null) {
			lastSuccessfulRequestTime = request.getCreationTime();

			boolean expired = request.isDataExpired(TRENDING_EXPIRATION_TIME);
			// check if user has changed location
			if (request.getRegionId() > 0 && request.getRegionId() != regionId) {
				request.setRegionId(regionId);
				expired = true;
			}
			
			// When data is expired or missing, the request is reset to page 1 with an unknown
			// count (-1) and ads becomes null, so present schedules a fresh load.
			boolean expireData = expired || (null == request.getData());
			if (expireData) {

				ads = null;

				request.setSelectedItemIndex(0);
				request.setPageAdapterExtraOffset(0);
				request.setPageAdapterPosition(0);
				request.setDataCount(-1);
				request.setData((List) null);
				
				request.setPage(1);
				page = 1;

			} else {

				ads = new ArrayList<AdItem>();
				// Stored JSON is parsed back into ads, and the restored page is kept at 1 or more.
				Parsers.forAdList().parseList(request.getData(), ads);

				page = request.getPage();
				if (page < 1) page = 1;

				canFetchMore = request.canFetchMore();
			}
		}
		
		scrollToTrendingOnLoad = false;
		loading = false;
	}
	
	public void saveToRequest(PageRequest request) {
		// Only a non-empty list is stored. Otherwise the request is marked expired and reset, so
		// the next setInitialData starts from page 1.
		if (ads != null && !ads.isEmpty()) {

			request.setPage(page);
			request.setCreationTime(lastSuccessfulRequestTime);
			request.setData(Parsers.forAdList().saveList(ads, new ArrayList<>()));
			
			request.setRegionId(regionId);
			request.setCanFetchMore(canFetchMore);
		} else {
			request.setPage(1);
			request.setData((List) null);
			request.setCanFetchMore(true);
			request.setDataExpired(true);

			request.setRegionId(regionId);
		}
	}
	
	private void loadCategories() {
		List<? extends CategoryItem> categories = getHomeCategories();
		view.showCategories(categories);
	}
	
	public boolean isEmpty() {
		return ads == null || ads.isEmpty();
	}
	
	public void present() {
		loadCategories();
		loadPersonalRecommendations();
		view.showAdverts(ads, true);
		
		if (isEmpty()) {
			postDelayedSafe(this::loadRecommendedAdsFirstPage, TRENDING_ADS_LOAD_TIMEOUT);
		}
		
		view.restoreScrollPosition();
	}
	
	private void loadPersonalRecommendations() {
		// When recommendations are off, the view gets null. When on, the cached list is shown at
		// once and replaced if the network call succeeds.
		Flags.logInteraction("app_9056");
		if (!Flags.isPersonalRecommendationsEnabled()) {
			view.showRecommendations(null);
			return;
		}
		
		final PersonalRecommendationPrefs recommendationPrefs = new PersonalRecommendationPrefs(appContext);
		
		personalRecommendations = recommendationPrefs.getRecommendedPages();
		view.showRecommendations(personalRecommendations);
		if (personalRecommendations != null) {
			JijiApp.app().getEventsManager()
					.log(new Event.SimpleTagEvent("personal_recommendations_loaded",
							"cache",
							String.valueOf(personalRecommendations.size())));
		}
		
		JijiApp.app()
				.getApi()
				.personalRecommendations(new PersonalRecommendationsConverter(), (response) -> {
					// The response can arrive after the screen has closed, so it is dropped then.
					if (isFinishing()) return;
					if (response == null || response.getResult() == null ||
							view.handleError(response.getStatus(), response.getErrorBody())) {
						return;
					}
					PersonalRecommendationsData data = (PersonalRecommendationsData) response.getResult();
					// Any status other than "ok" keeps the cached list on screen.
					if (!"ok".equals(data.getStatus())) {
						return;
					}
					
					personalRecommendations = data.getRecommendations();
					// Saving a null or empty list removes the cached key.
					recommendationPrefs.saveRecommendedPages(personalRecommendations);
					view.showRecommendations(personalRecommendations);
					if (personalRecommendations != null) {
						JijiApp.app().getEventsManager()
								.log(new Event.SimpleTagEvent("personal_recommendations_loaded",
										"network",
										String.valueOf(personalRecommendations.size())));
					}
				});
	}
	
	@Override
	public boolean isFinishing() {
		return view == null || view.isFinishing();
	}
	
	public void loadRecommendedAds() {
		// Allows one request at a time, stops once paging has ended, and skips a closing view.
		if (loading) return;
		if (!canFetchMore) return;
		if (isFinishing()) return;

		loading = true;
		view.showLoadingState(true);
		
		JSONObject params = new JSONObject();
		// A failing put is swallowed, so the request can go out without page or region.
		try {
			params.put("page", page);
			if (regionId > 0) {
				params.put("region_id", regionId);
			}
		} catch (Exception e) {}
		
		// Sends the listing id of the first loaded ad, or null when nothing is loaded yet.
		String xListingId = null;
		if (ads != null && !ads.isEmpty()) {
			xListingId = ads.get(0).getXListingID();
		}
		
		int firstPage = page;
		int loadedCount = ads == null ? 0:ads.size();
		
		JijiApp.app().getApi().recommendedAds(params,
				xListingId,
				new RecommendedAdList.Parser(firstPage, loadedCount),
				response -> {
					
					// loading is cleared before the finishing check so a later call is not
					// blocked.
					loading = false;
					if (isFinishing()) return;
					
					view.showLoadingState(false);
					if (!response.isSuccess()) {
						if (response.getStatus() == Status.S_ERROR) {
							view.showLoadingError();
						} else {
							view.handleError(response.getStatus(), response.getErrorBody());
						}
						return;
					}
					
					// Ids of ads already shown. Because the filter uses ids.add, duplicates inside
					// the new batch are dropped too, and each kept ad is tagged with the page it
					// came from.
					Set<Object> ids = new HashSet<>();
					if (ads == null) {
						ads = new ArrayList<>();
					} else {
						for (AdItem item : ads) {
							ids.add(item.getId());
						}
					}
					
					List<AdItem> loadedAds = ((RecommendedAdList) response.getResult()).getItems();
					// An empty batch ends paging.
					if (loadedAds == null || loadedAds.isEmpty()) {
						canFetchMore = false;
						return;
					}
					
					List<AdItem> newAds = Stream.of(loadedAds)
							.filter(item -> {
								if (ids.add(item.getId())) {
									item.setListPage(page);
									return true;
								}
								return false;
							})
							.toList();
					
					if (newAds.isEmpty()) {
						// Every item in the batch repeats an ad already shown, so paging stops.
						if (!ads.isEmpty()) {
							canFetchMore = false;
						} else {
							canFetchMore = true;
							page = 1;
						}
						return;
					}
					
					// Page 1 arriving marks a new listing for impression tracking.
					if (page == 1) {
						ctrTracker.startNewListing();
					}
					++page;
					
					canFetchMore = true;
					ads.addAll(newAds);
					
					if (scrollToTrendingOnLoad) {
						scrollToTrendingOnLoad = false;
						view.scrollToTrending();
					}
					
					// Only the new batch goes to the view, after ads has been extended.
					view.showAdverts(newAds, false);
					
				});
		
	}
	
	public void trendingClicked() {
		if (isEmpty()) {
			// If loadRecommendedAds returns early because a load is already running, the flag
			// stays set and that load does the scroll.
			scrollToTrendingOnLoad = true;
			loadRecommendedAds();
		} else {
			view.scrollToTrending();
		}
	}
	
	private void loadRecommendedAdsFirstPage() {
		// The delayed callback can fire after a load has started or the first page has arrived; it
		// does nothing then.
		if (page > 1 || loading) return;
		
		loadRecommendedAds();
	}
	
	@Override
	public void onViewStarted() {
		if (isEmpty()) {
			postDelayedSafe(this::loadRecommendedAdsFirstPage, TRENDING_ADS_LOAD_TIMEOUT);
		}
	}
	
	@Override
	public void onViewInactive() {
		super.onViewInactive();
		// The listing is closed every time the view becomes inactive.
		ctrTracker.finishListing(true);
	}
	
	public void logImpression(AdItem item, boolean enterOpen) {
		ImpressionItem impressionItem = new ImpressionItem(
						item.getId(),
						item.getListPosition(),
						item.getListPageNum(),
						item.isTop(),
						enterOpen,
						item.getEventParams()
				);
		
		// Impressions here are tagged as the "trending" listing.
		ListingParams listingParams = new ListingParams(
							item.getXListingID(),
							item.getListHash(),
								null,
							"trending"
				);
		
		ctrTracker.onImpression(impressionItem, listingParams);
	}
	
	public void openHotDealsPage() {
		try {
			// The link comes from config prefs, falling back to the built-in discount URL.
			PageRequest request = RequestBuilder.makeDynamicAdvertList(
					new JSONObject()
							.put("method", "GET")
							.put("link", JijiApp.app().getConfigProvider().getPrefs().getString("home_hot_deals_api_url", URL.LANDING_DISCOUNT_ADS()))
							.put("title", appContext.getString(R.string.hot_deals))
			);
			view.callbacks().getRouter().open(request);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openPersonalRecommendation(PersonalRecommendation recommendation) {
		if (recommendation == null || recommendation.getUrl() == null) {
			return;
		}
		
		// The logged position is 1-based, and 0 when the item is not in the current list.
		int position = personalRecommendations == null ? -1 : personalRecommendations.indexOf(recommendation);
		JijiApp.app().getEventsManager()
				.log(new Event.SimpleTagEvent("personal_recommendation_open",
						recommendation.getUrl(),
						String.valueOf(position + 1)));
		
		// try to open  as native
		PageRequest request = view.callbacks().parseDeepLink(recommendation.getUrl(), DeepLinkSource.PERSONAL_RECOMMENDATION);
		// otherwise open as web view
		if (request == null) {
			request = RequestBuilder.makeWebSite(recommendation.getUrl(), recommendation.getTitle());
		}
		view.open(request);
	}
}
