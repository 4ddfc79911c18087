/*
 * Binds the activity-level interfaces for navigation and the main container screen to their
 * implementations, with JijiActivity itself serving as the IMainContainerView.
 */
package ng.jiji.app.di;

import dagger.Binds;
import dagger.Module;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.navigation.RouterGateway;
import ng.jiji.app.navigation.RouterImpl;
import ng.jiji.app.windows.main.IMainContainerPresenter;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.app.windows.main.MainContainerPresenter;

@Module
public abstract class JijiActivityModule {

    @Binds
    abstract IRouter router(RouterImpl router);

    abstract RouterGateway routerGateway();

    @Binds
    abstract IMainContainerPresenter mainContainerPresenter(MainContainerPresenter mainContainerPresenter);

    /**
     * Anything that asks for IMainContainerView receives the JijiActivity being injected.
     */
    @Binds
    abstract IMainContainerView provideMainContainerView(JijiActivity activity);

}
