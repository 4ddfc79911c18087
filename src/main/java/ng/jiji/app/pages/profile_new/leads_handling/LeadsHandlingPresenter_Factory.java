/*
 * Dagger factory for LeadsHandlingPresenter. On each get() it takes a view and an ILeadsModel from
 * the providers and constructs a new presenter. The model type is the shared ILeadsModel from the
 * leads package.
 */
package ng.jiji.app.pages.profile_new.leads_handling;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.pages.profile_new.leads.ILeadsModel;

public final class LeadsHandlingPresenter_Factory implements Factory<LeadsHandlingPresenter> {
  private final Provider<LeadsHandlingPresenter.IView> viewProvider;

  private final Provider<ILeadsModel> modelProvider;

  public LeadsHandlingPresenter_Factory(Provider<LeadsHandlingPresenter.IView> viewProvider,
      Provider<ILeadsModel> modelProvider) {
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public LeadsHandlingPresenter get() {
    return newLeadsHandlingPresenter(viewProvider.get(), modelProvider.get());
  }

  public static LeadsHandlingPresenter_Factory create(
      Provider<LeadsHandlingPresenter.IView> viewProvider, Provider<ILeadsModel> modelProvider) {
    return new LeadsHandlingPresenter_Factory(viewProvider, modelProvider);
  }

  /**
   * View first, then model, matching the LeadsHandlingPresenter constructor.
   */
  public static LeadsHandlingPresenter newLeadsHandlingPresenter(
      LeadsHandlingPresenter.IView view, ILeadsModel model) {
    return new LeadsHandlingPresenter(view, model);
  }
}
