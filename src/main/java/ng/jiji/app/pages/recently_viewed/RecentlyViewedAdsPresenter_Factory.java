/*
 * Supplies RecentlyViewedAdsPresenter instances to Dagger from three providers: the view, the
 * recently-viewed model and the listing CTR tracker. On each get call it pulls one value from
 * every provider and passes them to the presenter constructor in that order. The static create
 * method builds the factory from providers. newRecentlyViewedAdsPresenter skips providers and
 * builds a presenter straight from ready instances.
 */
package ng.jiji.app.pages.recently_viewed;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.analytics.impressions.IListingCTRTracker;

public final class RecentlyViewedAdsPresenter_Factory implements Factory<RecentlyViewedAdsPresenter> {
  private final Provider<RecentlyViewedAdsPresenter.IView> viewProvider;

  private final Provider<IRecentlyViewedAdsModel> modelProvider;

  private final Provider<IListingCTRTracker> listingCTRTrackerProvider;

  public RecentlyViewedAdsPresenter_Factory(
      Provider<RecentlyViewedAdsPresenter.IView> viewProvider,
      Provider<IRecentlyViewedAdsModel> modelProvider,
      Provider<IListingCTRTracker> listingCTRTrackerProvider) {
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.listingCTRTrackerProvider = listingCTRTrackerProvider;
  }

  @Override
  public RecentlyViewedAdsPresenter get() {
    // Every call asks each provider again, so whether presenters share a view, model or tracker
    // depends only on how those providers are scoped.
    return new RecentlyViewedAdsPresenter(
        viewProvider.get(), modelProvider.get(), listingCTRTrackerProvider.get());
  }

  public static RecentlyViewedAdsPresenter_Factory create(
      Provider<RecentlyViewedAdsPresenter.IView> viewProvider,
      Provider<IRecentlyViewedAdsModel> modelProvider,
      Provider<IListingCTRTracker> listingCTRTrackerProvider) {
    return new RecentlyViewedAdsPresenter_Factory(
        viewProvider, modelProvider, listingCTRTrackerProvider);
  }

  public static RecentlyViewedAdsPresenter newRecentlyViewedAdsPresenter(
      RecentlyViewedAdsPresenter.IView view,
      IRecentlyViewedAdsModel model,
      IListingCTRTracker listingCTRTracker) {
    return new RecentlyViewedAdsPresenter(view, model, listingCTRTracker);
  }
}
