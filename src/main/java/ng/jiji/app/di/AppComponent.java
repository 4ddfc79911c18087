package ng.jiji.app.di;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

import ng.jiji.analytics.di.AnalyticsModule;
import ng.jiji.app.JijiApp;

@Singleton
@Component(modules = {
        AppModule.class,
        AndroidSupportInjectionModule.class,
        AndroidInjectionModule.class,
        ActivityModule.class,
        ProvidersModule.class,
        EventsModule.class,
        AnalyticsModule.class,
})
public interface AppComponent {

    interface Builder {

        /**
         * Makes the Application instance injectable, for example by
         * EventsModule.provideAnalyticsManager.
         */
        @BindsInstance
        Builder application(Application application);

        AppComponent build();

    }

    // Field injection into JijiApp. Its @Inject members are filled from this graph.
    void inject(JijiApp instance);

}
