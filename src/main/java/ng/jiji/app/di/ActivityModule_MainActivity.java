package ng.jiji.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import ng.jiji.app.JijiActivity;

@Module(subcomponents = ActivityModule_MainActivity.JijiActivitySubcomponent.class)
public abstract class ActivityModule_MainActivity {
  private ActivityModule_MainActivity() {}

  @Binds
  @IntoMap
  @ClassKey(JijiActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      JijiActivitySubcomponent.Builder builder);

  @Subcomponent(modules = {JijiActivityModule.class, PagesModule.class})
  public interface JijiActivitySubcomponent extends AndroidInjector<JijiActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<JijiActivity> {}
  }
}
