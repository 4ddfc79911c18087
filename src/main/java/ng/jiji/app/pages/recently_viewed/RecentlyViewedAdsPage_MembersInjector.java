package ng.jiji.app.pages.recently_viewed;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected presenter field of an existing RecentlyViewedAdsPage.
 */
public final class RecentlyViewedAdsPage_MembersInjector implements MembersInjector<RecentlyViewedAdsPage> {
  private final Provider<RecentlyViewedAdsPresenter> presenterProvider;

  public RecentlyViewedAdsPage_MembersInjector(Provider<RecentlyViewedAdsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RecentlyViewedAdsPage> create(
      Provider<RecentlyViewedAdsPresenter> presenterProvider) {
    return new RecentlyViewedAdsPage_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(RecentlyViewedAdsPage instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(RecentlyViewedAdsPage instance,
      RecentlyViewedAdsPresenter presenter) {
    instance.presenter = presenter;
  }
}
