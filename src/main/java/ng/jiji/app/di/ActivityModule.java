/*
 * Declares a Dagger Android subcomponent that injects JijiActivity, using the bindings from
 * JijiActivityModule and PagesModule.
 */
package ng.jiji.app.di;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

import ng.jiji.app.JijiActivity;

@Module
public abstract class ActivityModule {

    @ContributesAndroidInjector(modules = {JijiActivityModule.class, PagesModule.class})
    abstract JijiActivity mainActivity();

}
