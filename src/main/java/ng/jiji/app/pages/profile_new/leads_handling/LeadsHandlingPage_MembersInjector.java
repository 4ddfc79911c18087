/*
 * Dagger members injector for LeadsHandlingPage. Each injectMembers call obtains a presenter from
 * the provider and assigns it directly to the page's presenter field.
 */
package ng.jiji.app.pages.profile_new.leads_handling;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeadsHandlingPage_MembersInjector implements MembersInjector<LeadsHandlingPage> {
  private final Provider<LeadsHandlingPresenter> presenterProvider;

  public LeadsHandlingPage_MembersInjector(Provider<LeadsHandlingPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LeadsHandlingPage> create(
      Provider<LeadsHandlingPresenter> presenterProvider) {
    return new LeadsHandlingPage_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LeadsHandlingPage instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Direct field write, so the field must stay accessible from this package.
   */
  public static void injectPresenter(LeadsHandlingPage instance,
      LeadsHandlingPresenter presenter) {
    instance.presenter = presenter;
  }
}
