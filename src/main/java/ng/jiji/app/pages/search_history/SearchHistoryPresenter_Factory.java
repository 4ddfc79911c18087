/*
 * Builds a SearchHistoryPresenter for Dagger from four providers, passing their values to the
 * constructor in order: view, listing-id provider, CTR tracker and user history. create() wraps
 * providers that are already given. newSearchHistoryPresenter() skips the providers and calls the
 * constructor directly with ready values.
 */
package ng.jiji.app.pages.search_history;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.analytics.impressions.IListingIdProvider;
import ng.jiji.app.storage.UserHistory;

public final class SearchHistoryPresenter_Factory implements Factory<SearchHistoryPresenter> {
  private final Provider<SearchHistoryPresenter.IView> viewProvider;

  private final Provider<IListingIdProvider> listingIdProvider;

  private final Provider<IListingCTRTracker> ctrTrackerProvider;

  private final Provider<UserHistory> adViewsHistoryProvider;

  public SearchHistoryPresenter_Factory(
      Provider<SearchHistoryPresenter.IView> viewProvider,
      Provider<IListingIdProvider> listingIdProvider,
      Provider<IListingCTRTracker> ctrTrackerProvider,
      Provider<UserHistory> adViewsHistoryProvider) {
    this.viewProvider = viewProvider;
    this.listingIdProvider = listingIdProvider;
    this.ctrTrackerProvider = ctrTrackerProvider;
    this.adViewsHistoryProvider = adViewsHistoryProvider;
  }

  @Override
  public SearchHistoryPresenter get() {
    // Each call asks every provider for a value and builds a new presenter; this factory caches
    // nothing, so any reuse of instances depends on what wraps it.
    return new SearchHistoryPresenter(
        viewProvider.get(),
        listingIdProvider.get(),
        ctrTrackerProvider.get(),
        adViewsHistoryProvider.get());
  }

  public static SearchHistoryPresenter_Factory create(
      Provider<SearchHistoryPresenter.IView> viewProvider,
      Provider<IListingIdProvider> listingIdProvider,
      Provider<IListingCTRTracker> ctrTrackerProvider,
      Provider<UserHistory> adViewsHistoryProvider) {
    return new SearchHistoryPresenter_Factory(viewProvider, listingIdProvider, ctrTrackerProvider, adViewsHistoryProvider);
  }

  public static SearchHistoryPresenter newSearchHistoryPresenter(SearchHistoryPresenter.IView view,
      IListingIdProvider listingIdProvider, IListingCTRTracker ctrTracker,
      UserHistory adViewsHistory) {
    return new SearchHistoryPresenter(view, listingIdProvider, ctrTracker, adViewsHistory);
  }
}
