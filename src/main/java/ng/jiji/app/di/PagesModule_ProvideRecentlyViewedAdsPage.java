package ng.jiji.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPage;

@Module(subcomponents = PagesModule_ProvideRecentlyViewedAdsPage.RecentlyViewedAdsPageSubcomponent.class)
public abstract class PagesModule_ProvideRecentlyViewedAdsPage {
  private PagesModule_ProvideRecentlyViewedAdsPage() {}

  @Binds
  @IntoMap
  @ClassKey(RecentlyViewedAdsPage.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RecentlyViewedAdsPageSubcomponent.Builder builder);

  @Subcomponent
  public interface RecentlyViewedAdsPageSubcomponent extends AndroidInjector<RecentlyViewedAdsPage> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RecentlyViewedAdsPage> {}
  }
}
