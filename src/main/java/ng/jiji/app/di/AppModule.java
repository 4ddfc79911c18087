package ng.jiji.app.di;

import android.app.Application;
import android.content.Context;

import dagger.Binds;
import dagger.Module;

import jiji.ng.core_di.qualifier.AppContext;

/**
 * The Application is the graph's Context, plain and as @AppContext.
 */
@Module
public abstract class AppModule {

    @Binds
    abstract Context provideContext(Application application);

    @Binds
    @AppContext
    abstract Context provideAppContext(Application application);

}
