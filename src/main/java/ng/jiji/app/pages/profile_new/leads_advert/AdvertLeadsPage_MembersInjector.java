/*
 * Dagger members injector for AdvertLeadsPage. Each injectMembers call assigns a freshly provided
 * AdvertLeadsPresenter to the page's presenter field.
 */
package ng.jiji.app.pages.profile_new.leads_advert;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvertLeadsPage_MembersInjector implements MembersInjector<AdvertLeadsPage> {
  private final Provider<AdvertLeadsPresenter> presenterProvider;

  public AdvertLeadsPage_MembersInjector(Provider<AdvertLeadsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AdvertLeadsPage> create(
      Provider<AdvertLeadsPresenter> presenterProvider) {
    return new AdvertLeadsPage_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AdvertLeadsPage instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Plain field assignment, so the field must stay reachable from this package.
   */
  public static void injectPresenter(AdvertLeadsPage instance, AdvertLeadsPresenter presenter) {
    instance.presenter = presenter;
  }
}
