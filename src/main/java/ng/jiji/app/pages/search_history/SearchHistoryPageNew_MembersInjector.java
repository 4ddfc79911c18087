package ng.jiji.app.pages.search_history;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected presenter field of an existing SearchHistoryPageNew.
 */
public final class SearchHistoryPageNew_MembersInjector implements MembersInjector<SearchHistoryPageNew> {
  private final Provider<SearchHistoryPresenter> presenterProvider;

  public SearchHistoryPageNew_MembersInjector(Provider<SearchHistoryPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchHistoryPageNew> create(
      Provider<SearchHistoryPresenter> presenterProvider) {
    return new SearchHistoryPageNew_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchHistoryPageNew instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SearchHistoryPageNew instance, SearchHistoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
