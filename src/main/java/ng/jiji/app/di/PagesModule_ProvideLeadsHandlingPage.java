package ng.jiji.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage;

@Module(subcomponents = PagesModule_ProvideLeadsHandlingPage.LeadsHandlingPageSubcomponent.class)
public abstract class PagesModule_ProvideLeadsHandlingPage {
  private PagesModule_ProvideLeadsHandlingPage() {}

  @Binds
  @IntoMap
  @ClassKey(LeadsHandlingPage.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LeadsHandlingPageSubcomponent.Builder builder);

  @Subcomponent
  public interface LeadsHandlingPageSubcomponent extends AndroidInjector<LeadsHandlingPage> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LeadsHandlingPage> {}
  }
}
