/*
 * Lists the page classes that get their own Dagger Android injector; each method declares a
 * subcomponent that can inject one page type.
 */
package ng.jiji.app.di;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

import ng.jiji.app.pages.profile_new.leads.LeadsPage;
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadsPage;
import ng.jiji.app.pages.profile_new.leads_handling.LeadsHandlingPage;
import ng.jiji.app.pages.recently_viewed.RecentlyViewedAdsPage;
import ng.jiji.app.pages.search_history.SearchHistoryPageNew;

@Module
public abstract class PagesModule {

    /**
     * Each page must still request injection itself; declaring it here only makes an injector
     * available for it.
     */
    @ContributesAndroidInjector
    abstract RecentlyViewedAdsPage provideRecentlyViewedAdsPage();

    @ContributesAndroidInjector
    abstract LeadsPage provideLeadsPage();

    @ContributesAndroidInjector
    abstract LeadsHandlingPage provideLeadsHandlingPage();

    @ContributesAndroidInjector
    abstract AdvertLeadsPage provideAdvertLeadsPage();

    @ContributesAndroidInjector
    abstract SearchHistoryPageNew provideSearchHistoryPage();

}
