/*
 * Declares Dagger bindings that map the leads page, cache, gateway and model implementations to
 * the interfaces their presenters and collaborators inject.
 */
package ng.jiji.app.pages.profile_new.leads

import dagger.Binds
import dagger.Module
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPresenter
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPresenter

@Module
abstract class LeadsPageModule {
    @Binds
    abstract fun provideLeadsView(view: LeadsPage): LeadsPresenter.IView

    @Binds
    abstract fun provideLeadsCache(cache: LeadsCache): ILeadsCache

    @Binds
    abstract fun provideLeadsGateway(gateway: LeadsGateway): ILeadsGateway

    @Binds
    abstract fun provideLeadsModel(model: LeadsModel): ILeadsModel

    /**
     * The handling and advert-leads pages are bound here as well, as the views for their own
     * presenters.
     */
    @Binds
    abstract fun provideLeadsHandlingView(view: LeadsHandlingPage): LeadsHandlingPresenter.IView

    @Binds
    abstract fun provideAdvertLeadsView(view: AdvertLeadsPage): AdvertLeadsPresenter.IView
}
