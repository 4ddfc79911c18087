/*
 * Dagger members injector that fills LeadsPage's presenter field. Each injectMembers call takes a
 * fresh value from the provider and assigns it directly to the field.
 */
package ng.jiji.app.pages.profile_new.leads;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeadsPage_MembersInjector implements MembersInjector<LeadsPage> {
  private final Provider<LeadsPresenter> presenterProvider;

  public LeadsPage_MembersInjector(Provider<LeadsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LeadsPage> create(Provider<LeadsPresenter> presenterProvider) {
    return new LeadsPage_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LeadsPage instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Writes the field directly, so presenter must stay visible to this package.
   */
  public static void injectPresenter(LeadsPage instance, LeadsPresenter presenter) {
    instance.presenter = presenter;
  }
}
