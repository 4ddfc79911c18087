package ng.jiji.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import ng.jiji.app.pages.search_history.SearchHistoryPageNew;

@Module(subcomponents = PagesModule_ProvideSearchHistoryPage.SearchHistoryPageNewSubcomponent.class)
public abstract class PagesModule_ProvideSearchHistoryPage {
  private PagesModule_ProvideSearchHistoryPage() {}

  @Binds
  @IntoMap
  @ClassKey(SearchHistoryPageNew.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SearchHistoryPageNewSubcomponent.Builder builder);

  @Subcomponent
  public interface SearchHistoryPageNewSubcomponent extends AndroidInjector<SearchHistoryPageNew> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SearchHistoryPageNew> {}
  }
}
