/*
 * Dagger factory for LeadsPresenter. get() fetches a view and a model from the two providers on
 * each call and passes both to a new presenter's constructor.
 */
package ng.jiji.app.pages.profile_new.leads;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeadsPresenter_Factory implements Factory<LeadsPresenter> {
  private final Provider<LeadsPresenter.IView> viewProvider;

  private final Provider<ILeadsModel> modelProvider;

  public LeadsPresenter_Factory(Provider<LeadsPresenter.IView> viewProvider,
      Provider<ILeadsModel> modelProvider) {
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public LeadsPresenter get() {
    return newLeadsPresenter(viewProvider.get(), modelProvider.get());
  }

  public static LeadsPresenter_Factory create(Provider<LeadsPresenter.IView> viewProvider,
      Provider<ILeadsModel> modelProvider) {
    return new LeadsPresenter_Factory(viewProvider, modelProvider);
  }

  /**
   * Argument order is view first, then model, matching the LeadsPresenter constructor.
   */
  public static LeadsPresenter newLeadsPresenter(LeadsPresenter.IView view, ILeadsModel model) {
    return new LeadsPresenter(view, model);
  }
}
