/*
 * Dagger factory for AdvertLeadsPresenter. On each get() it fetches a view and an ILeadsModel from
 * the providers and constructs a new presenter. The model type is the same one the leads package
 * uses.
 */
package ng.jiji.app.pages.profile_new.leads_advert;

import dagger.internal.Factory;

import javax.inject.Provider;

import ng.jiji.app.pages.profile_new.leads.ILeadsModel;

public final class AdvertLeadsPresenter_Factory implements Factory<AdvertLeadsPresenter> {
  private final Provider<AdvertLeadsPresenter.IView> viewProvider;

  private final Provider<ILeadsModel> modelProvider;

  public AdvertLeadsPresenter_Factory(Provider<AdvertLeadsPresenter.IView> viewProvider,
      Provider<ILeadsModel> modelProvider) {
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public AdvertLeadsPresenter get() {
    return newAdvertLeadsPresenter(viewProvider.get(), modelProvider.get());
  }

  public static AdvertLeadsPresenter_Factory create(
      Provider<AdvertLeadsPresenter.IView> viewProvider, Provider<ILeadsModel> modelProvider) {
    return new AdvertLeadsPresenter_Factory(viewProvider, modelProvider);
  }

  /**
   * View first, then model, matching the AdvertLeadsPresenter constructor.
   */
  public static AdvertLeadsPresenter newAdvertLeadsPresenter(AdvertLeadsPresenter.IView view,
      ILeadsModel model) {
    return new AdvertLeadsPresenter(view, model);
  }
}
