package ng.jiji.app.pages.profile.profile_ads;

import android.content.Context;
import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.AdPrefs;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.ad_editable.AdOwnerAction;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.categories.entities.Category;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the profile ads screen: tabs with counts, paged loading, search and category filter, and
 * the close, delete, publish, top and renew actions. It keeps counts and the loaded list in step
 * locally.
 */
class ProfileAdvertsPresenter extends BasePresenter<ProfileAdvertsPresenter.IView>
{

    interface IView extends IBaseView
    {
        void showTabs( List<? extends AdsSection> tabs );

        void showAdsCounts( Map<AdsSection, Integer> adsCounts, Map<AdsSection, Integer> lastVisitedCounts );

        void showCurrentTab( AdsSection section );

        void showLoadingState( boolean busy );

        void showLoadingError();

        void showSearchPanel( boolean show );

        void showFilterState( boolean applied );

        void showSearchText( String text );

        void openCategoryPicker( List<Category> categories, int categoryId );

        void showNoAdvertsBlock( AdsSection section );

        void showNoAdvertsFoundBlock( ProfileAdsRequest request );

        void showPostAdAnimation();

        void showAdverts( List<? extends IListItem> adsList, boolean refresh );

        void updateAdvert( AdItem advert );

        void showBlocked( String message, View.OnClickListener onClickListener );

        void restoreScrollPosition();

        NavigateCallbacks callbacks();
    }

    private Context appContext;

    /**
     * Loaded from prefs once and updated in place whenever a section count is marked as viewed.
     */
    private final Map<AdsSection, Integer> lastVisitedCounts;

    private Map<AdsSection, Integer> adsCounts;
    private List<Integer> categories;
    private List<AdItem> ads;

    private ProfileAdsRequest request = new ProfileAdsRequest( AdsSection.ACTIVE );
    private ProfileAdsRequest latestRequest;

    private int totalFound;
    private boolean isLoading = false;
    private boolean canFetchMore;

    private ICancellable lastRequestTask;

    private AdvertManager manager;

    ProfileAdvertsPresenter( IView view )
    {
        super( view );
        this.appContext = view.getApplicationContext();
        lastVisitedCounts = AdPrefs.getProfileAdvertsCounts( appContext );
    }

    void setInitialData( PageRequest request )
    {
        // An unknown or missing slug falls back to the ACTIVE tab.
        this.request.section = AdsSection.parseSlug( request.getExtra(), AdsSection.ACTIVE );
        if( request.getParams() != null )
        {
            // Page and count 0 are passed because this parser only reads counts and categories
            // here.
            ProfileAdvertsResponseParser parser = new ProfileAdvertsResponseParser( 0, 0 );
            adsCounts = parser.parseAdsCounts( request.getParams() );
            categories = parser.parseCategories( request.getParams().optJSONArray( "categories" ) );
        }

        if( request.getData() != null && !request.getData().isEmpty() )
        {
            totalFound = request.getDataCount();
            this.request.page = request.getPage();
            // The page is clamped to at least 1, matching the first page used elsewhere.
            if( this.request.page < 1 )
                this.request.page = 1;

            this.request.categoryId = request.getParams() != null ? request.getParams().optInt( "category_id", 0 ) : 0;
            this.request.searchText = request.getParams() != null ? JSON.optString( request.getParams(), "query" ) : null;

            ads = new ArrayList<>( request.getData().size() );
            Parsers.forEditableAdList().parseList( request.getData(), ads );

            canFetchMore = request.canFetchMore();
        }
        else
        {
            // totalFound -1 and null ads mark the state as not loaded, so present() starts a
            // network load.
            totalFound = -1;
            ads = null;
            canFetchMore = true;
        }
    }

    void saveState( PageRequest request )
    {
        request.setExtra( this.request.section.getSlug() );

        // Params are rebuilt on every save, so keys from an earlier save do not linger.
        request.setParams( new JSONObject() );
        if( adsCounts != null || categories != null )
        {
            try
            {
                ProfileAdvertsResponseParser parser = new ProfileAdvertsResponseParser( 0, 0 );

                if( adsCounts != null )
                {
                    parser.serializeAdsCounts( request.getParams(), adsCounts );
                }

                if( categories != null )
                    request.getParams().putOpt( "categories", parser.serializeCategories( categories ) );

            } catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        try
        {
            if( this.request.categoryId > 0 )
                request.getParams().put( "category_id", this.request.categoryId );
            if( this.request.searchText != null && !this.request.searchText.isEmpty() )
                request.getParams().put( "query", this.request.searchText );
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        // With nothing loaded, a fresh first-page state is saved, so a restore reloads from the
        // server.
        if( ads == null || ads.isEmpty() )
        {
            request.setData( (List<JSONObject>)null );
            request.setDataCount( -1 );
            request.setPage( 1 );
            request.setCanFetchMore( true );
        }
        else
        {
            request.setData( Parsers.forEditableAdList().saveList( ads, new ArrayList<>() ) );
            request.setDataCount( totalFound );
            request.setPage( this.request.page );
            request.setCanFetchMore( canFetchMore );
        }
    }

    void present()
    {
        view.showTabs( Lists.newArrayList(
                AdsSection.ACTIVE,
                AdsSection.MODERATION,
                AdsSection.DECLINED,
                AdsSection.DRAFT,
                AdsSection.CLOSED,
                AdsSection.ALL
        ) );

        showAdsCounts();
        displayCurrentTab();

        // Restored ads are shown without a network call. The scroll position is restored after the
        // list is set.
        if( this.ads != null )
        {
            isLoading = false;
            view.showLoadingState( false );
            view.showAdverts( this.ads, true );
            view.restoreScrollPosition();
        }
        else
            loadMoreAds();
    }

    private void showAdsCounts()
    {
        if( adsCounts != null )
        {
            view.showAdsCounts( adsCounts, lastVisitedCounts );
        }
    }

    private void displayCurrentTab()
    {
        view.showCurrentTab( request.section );

        // The search panel and filter state exist only on the ACTIVE tab.
        if( request.section == AdsSection.ACTIVE )
        {
            view.showSearchPanel( true );
            view.showSearchText( request.searchText );
            view.showFilterState( request.hasFilter() );
        }
        else
            view.showSearchPanel( false );
    }

    void loadMoreAds()
    {
        // At most one page load is in flight. Once canFetchMore is false, only forceReloadAds
        // re-enables loading.
        if( isLoading || !canFetchMore )
            return;

        isLoading = true;
        view.showLoadingState( true );

        // The request is snapshotted, because the live request keeps changing while the call runs.
        latestRequest = this.request.copy();
        final ProfileAdsRequest sentRequest = latestRequest;

        // Despite its name, adId holds the number of ads already loaded, 0 when nothing is loaded.
        // It goes to the parser together with the page.
        final int adId = ads == null ? 0 : ads.size();
        final String url = URL.PROFILE_ADVERTS( latestRequest.page, latestRequest.section.getSlug(), latestRequest.categoryId, latestRequest.searchText );

        lastRequestTask = JijiApp.app().getApi().profileAdverts( url, new ProfileAdvertsResponseParser( latestRequest.page, adId ), ( response ) -> {
            // ignore responses to outdated requests
            if( !request.isEqualTo( sentRequest ) )
                return;

            // Loading state is reset before the isFinishing check, so a later load is not blocked
            // by a stale isLoading flag.
            isLoading = false;
            latestRequest = null;
            lastRequestTask = null;

            if( isFinishing() )
                return;

            view.showLoadingState( isLoading );

            if( !response.isSuccess() )
            {
                switch( response.getStatus() )
                {
                    case S_NOT_FOUND:
                        canFetchMore = false;
                        break;
                    case S_ERROR:
                        view.showLoadingError();
                        break;
                    case S_USER_BLOCKED:
                        canFetchMore = false;
                        onUserBlocked( response.getErrorBody() );
                        break;
                    default:
                        view.handleError( response.getStatus(), response.getErrorBody() );
                }
                return;
            }

            // An empty item list below overrides this to false, whatever the response claims.
            canFetchMore = response.getResult().hasMoreAds();
            if( response.getResult().getAdsCounts() != null && !response.getResult().getAdsCounts().isEmpty() )
            {
                // Counts are replaced only by a non-empty map, so a response without counts keeps
                // the old ones.
                adsCounts = response.getResult().getAdsCounts();
                showAdsCounts();
                saveCurrentSectionCountAsViewed();
            }

            final List<AdItem> respAds = response.getResult().getItems();
            if( respAds != null && !respAds.isEmpty() )
            {
                List<AdItem> newAds = respAds;
                if( ads == null || ads.isEmpty() )
                    ads = new ArrayList<>( respAds );
                else
                {
                    final Set<Long> loadedSet = Stream.of( ads ).map( AdItem::getId ).collect( Collectors.toSet() );
                    // Ads whose id is already in the list are dropped, so an overlapping page adds
                    // no duplicate rows. Only the genuinely new ads are appended and sent to the
                    // view.
                    newAds = Stream.of( respAds ).filterNot( value -> loadedSet.contains( value.getId() ) ).toList();

                    ads.addAll( newAds );
                }

                // The page advances only after a successful response. On S_ERROR neither page nor
                // canFetchMore changes, so the next loadMoreAds retries the same page.
                request.page++;

                view.showAdverts( newAds, false );
            }
            else
            {
                // An empty first page means the tab is empty and shows an empty-state block. An
                // empty later page only stops further paging.
                if( request.page == 1 )
                    handleEmptyAdsList();

                request.page++;
                canFetchMore = false;
            }

            final List<Integer> respCategories = response.getResult().getCategories();
            if( respCategories != null && !respCategories.isEmpty() )
            {
                // Categories are kept when the response carries none.
                categories = response.getResult().getCategories();
            }
        } );
    }

    private void handleEmptyAdsList()
    {
        if( !request.hasFilter() && ( request.searchText == null || request.searchText.isEmpty() ) )
        {
            // The counts are summed over every section. With no counts known, allEmpty is false
            // and the per-section empty block is shown.
            boolean allEmpty = adsCounts != null && Stream.of( adsCounts.values() ).reduce( ( a, b ) -> a + b ).orElse( 0 ) == 0;
            if( allEmpty )
            {
                view.showNoAdvertsBlock( AdsSection.ALL );
                if( !JijiApp.app().getProfileManager().isAgent() )
                    view.showPostAdAnimation();
            }
            else
                view.showNoAdvertsBlock( request.section );
        }
        else
            view.showNoAdvertsFoundBlock( request );
    }

    private void saveCurrentSectionCountAsViewed()
    {
        // The ALL tab is never recorded as visited. Prefs are written only when the stored count
        // differs.
        if( request.section != AdsSection.ALL && adsCounts != null )
        {
            final Integer curCnt = adsCounts.get( request.section );
            if( curCnt != null )
            {
                final Integer lastCnt = lastVisitedCounts.get( request.section );
                if( lastCnt == null || !lastCnt.equals( curCnt ) )
                {
                    lastVisitedCounts.put( request.section, curCnt );
                    AdPrefs.setProfileAdvertsCount( appContext, request.section, curCnt );
                }
            }
        }
    }

    private void onUserBlocked( final JSONObject errorBody )
    {
        final String message = appContext.getString( R.string.account_suspended );
        view.showBlocked( message, ( view ) -> {
            this.view.handleError( Status.S_USER_BLOCKED, errorBody );
        } );
    }

    @Override
    public boolean isFinishing()
    {
        // A detached view counts as finishing.
        return view == null || view.isFinishing();
    }

    void setCurrentSection( AdsSection section )
    {
        if( section == null )
            return;

        // Selecting the current tab again does not reload.
        if( request.section != section )
        {
            request.section = section;

            displayCurrentTab();

            forceReloadAds();
        }
    }

    void forceReloadAds()
    {
        try
        {
            // Cancelling is best effort. A response that still arrives is rejected by the
            // stale-request check in loadMoreAds.
            if( lastRequestTask != null )
            {
                lastRequestTask.cancel();
                lastRequestTask = null;
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        // All paging state returns to first-page values, so loadMoreAds below is not blocked by
        // isLoading or canFetchMore.
        isLoading = false;
        totalFound = -1;
        request.page = 1;
        ads = null;
        canFetchMore = true;

        // A null list with refresh clears the rows shown before the reload.
        view.showAdverts( null, true );
        view.showFilterState( request.hasFilter() );

        loadMoreAds();
    }

    void openSingleTop( AdEditableItem ad )
    {
        manager().openSingleTop( ad, createMyAdsRequestWithCurrentTab() );
    }

    private AdvertManager manager()
    {
        if( manager == null )
            manager = new AdvertManager( view.callbacks() );
        return manager;
    }

    private PageRequest createMyAdsRequestWithCurrentTab()
    {
        PageRequest myAdsPage = RequestBuilder.makeUserAds();
        myAdsPage.setExtra( request.section.getSlug() );
        return myAdsPage;
    }

    void openUnchangedAdvert( int advertId )
    {
        view.callbacks().getRouter().open( RequestBuilder.makeEditAd( advertId ) );
    }

    void closeOrDeleteAd( AdEditableItem ad )
    {
        if( ad.canClose() )
        {
            closeAd( ad );
        }
        else
            deleteAd( ad );
    }

    private void deleteAd( AdItem ad )
    {
        manager().deleteAd( ad, new AdvertManager.OnAdDeletedListener() {
            private final AdsSection sourceSection = request.section;
            // The section and its count are captured when the action starts, so the callback
            // adjusts the tab the ad came from even if the user has switched tabs since.
            private final Integer sourceSectionAdsCount = getSectionAdsCount( request.section );

            @Override
            public void onAdDeleted( AdItem ad )
            {
                final boolean isFinishing = isFinishing();

                if( !isFinishing )
                    view.showInstantMessage( 2000, R.string.ad_deleted_tmpl, ad.getTitle() );

                try
                {
                    if( changeSectionCountSafe( sourceSection, sourceSectionAdsCount, -1 ) && !isFinishing )
                        showAdsCounts();

                    int adIndex = ads.indexOf( ad );
                    if( adIndex >= 0 )
                    {
                        ads.remove( adIndex );
                        if( !isFinishing )
                            view.showAdverts( ads, true );
                    }
                } catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        } );
    }

    private boolean changeSectionCountSafe( AdsSection section, Integer sectionCount, int delta )
    {
        // A count delta is applied only if the section count still equals the snapshot taken when
        // the action started. If a server response replaced adsCounts in between, the new figure
        // may already include the change. For example, snapshot 5 and current 5 become 4, but
        // snapshot 5 and current 4 are left alone.
        if( this.adsCounts == null || sectionCount == null || !sectionCount.equals( getSectionAdsCount( section ) ) )
            return false;

        final int newCount = sectionCount + delta;

        // Decrementing a missing section (read as 0) would give -1. That is refused and returns
        // false.
        if( newCount < 0 )
            return false;

        this.adsCounts.put( section, newCount );

        // The visited count follows the local change, so the user's own action is not shown as new
        // ads on the current tab.
        if( section == request.section )
            saveCurrentSectionCountAsViewed();

        return true;
    }

    /**
     * Returns null while counts are unknown, and 0 for a section absent from the map. Callers
     * compare these against snapshots.
     */
    private Integer getSectionAdsCount( AdsSection section )
    {
        if( this.adsCounts == null )
            return null;

        final Integer count = this.adsCounts.get( section );
        return count == null ? 0 : count;
    }

    private void closeAd( AdItem ad )
    {
        manager().closeAd( ad, new AdvertManager.OnAdClosedListener() {
            private final AdsSection sourceSection = request.section;
            private final Integer sourceSectionAdsCount = getSectionAdsCount( request.section );
            private final Integer closedSectionAdsCount = getSectionAdsCount( AdsSection.CLOSED );

            @Override
            public void onAdClosed( AdItem ad )
            {
                final boolean isFinishing = isFinishing();

                if( !isFinishing )
                    view.showInstantMessage( 2000, R.string.ad_closed );

                // The status and renew flag are set locally. The "closed" status is what renewAd
                // later checks to treat the ad as a reactivation.
                ad.setStatus( "closed" );

                if( ad instanceof AdEditableItem )
                {
                    ((AdEditableItem)ad).setCanRenew( true );
                }

                if( adsCounts != null )
                {
                    changeSectionCountSafe( sourceSection, sourceSectionAdsCount, -1 );
                    changeSectionCountSafe( AdsSection.CLOSED, closedSectionAdsCount, +1 );

                    if( !isFinishing )
                    {
                        showAdsCounts();
                    }
                }

                if( ads != null )
                {
                    int adIndex = ads.indexOf( ad );
                    if( adIndex >= 0 )
                    {
                        ads.remove( adIndex );
                        view.showAdverts( ads, true );
                    }
                }
            }
        } );
    }

    // =======================================   AD PROMOTION METHODS  ============================================================

    void topAd( AdItem ad )
    {
        manager().topAd( ad, ( AdItem a, String message, int topsLeft, JSONArray topsLeftPerPackIds ) -> {
            final boolean isFinishing = isFinishing();

            // A non-empty pack list refreshes the row. An empty list opens the single-ad top page
            // instead. A null list does neither.
            if( topsLeftPerPackIds != null && !isFinishing )
            {
                if( topsLeftPerPackIds.length() > 0 )
                {
                    view.updateAdvert( a );
                }
                else
                    manager().openSingleTop( a, createMyAdsRequestWithCurrentTab() );
            }

            if( !isFinishing && message != null && !message.isEmpty() )
                view.showInstantMessage( 2000, message );

        } );
    }

    private void publishDraftAd( AdItem ad )
    {
        manager().publishDraftAd( ad, new AdvertManager.OnDraftAdPublishedListener() {
            private final Integer draftAdsCount = getSectionAdsCount( AdsSection.DRAFT );
            private final Integer moderationAdsCount = getSectionAdsCount( AdsSection.MODERATION );

            @Override
            public void onDraftAdPublished( AdItem ad )
            {
                final boolean isFinishing = isFinishing();

                if( !isFinishing )
                {
                    view.showInstantMessage( 1000, R.string.ad_published );
                }

                if( adsCounts != null )
                {
                    changeSectionCountSafe( AdsSection.DRAFT, draftAdsCount, -1 );
                    changeSectionCountSafe( AdsSection.MODERATION, moderationAdsCount, +1 );

                    if( !isFinishing )
                    {
                        showAdsCounts();
                    }
                }

                if( ads != null )
                {
                    int adIndex = ads.indexOf( ad );
                    if( adIndex >= 0 )
                    {
                        ads.remove( adIndex );
                        if( !isFinishing )
                            view.showAdverts( ads, true );
                    }
                }
            }

            @Override
            public void onDraftAdPremiumRequired( AdItem ad, JSONObject paymentMethods )
            {
                if( view == null || view.isFinishing() )
                    return;

                // With use_top, a top is tried first. If no top is available the premium picker
                // opens; otherwise the ad is treated as published. Without use_top, a non-null
                // can_post_with opens the picker directly. If neither applies, nothing happens.
                if( paymentMethods.optBoolean( "use_top", false ) )
                {
                    manager().topAdRequired( ad, ( AdItem a, String message, int topsLeft, JSONArray topsLeftPerPackIds ) -> {
                        if( view == null || view.isFinishing() )
                            return;

                        if( topsLeftPerPackIds == null || topsLeftPerPackIds.length() == 0 )
                        {
                            view.showInstantMessage( 1000, R.string.no_tops_buy_and_publish );
                            buyPremiumAndPublishAd( a, paymentMethods );
                        }
                        else
                        {
                            // we have tops, let's publish
                            onDraftAdPublished( a );
                        }
                    } );
                }
                else if( !paymentMethods.isNull( "can_post_with" ) )
                {
                    buyPremiumAndPublishAd( ad, paymentMethods );
                }
            }

            private void buyPremiumAndPublishAd( AdItem ad, JSONObject packages )
            {
                if( view == null || view.isFinishing() )
                    return;

                PageRequest picker = RequestBuilder.makePremiumPicker( PickerOrigin.PUBLISH_DRAFT, (int)ad.getId(), createMyAdsRequestWithCurrentTab() );
                try
                {
                    // The picker messages fall back to page_params when messages is absent.
                    JSONObject params = packages.optJSONObject( "messages" );
                    if( params == null )
                        params = packages.optJSONObject( "page_params" );

                    picker.setParams( new JSONObject()
                            .put( "packages", packages.optJSONObject( "packages" ) )
                            .put( "ordered_key_list", packages.optJSONArray( "can_post_with" ) )
                            .put( "messages", params )
                            .put( "payment_required", true ) );
                    picker.setDataReady( true );
                } catch( Exception e )
                {
                    e.printStackTrace();
                }
                view.callbacks().getRouter().open( picker );
            }

        } );
    }

    void renewAd( AdItem ad )
    {
        // Drafts are published instead of renewed and never reach reactivateOrRenewAd.
        if( ad instanceof AdEditableItem && ((AdEditableItem)ad).isDraft() )
        {
            publishDraftAd( ad );
            return;
        }

        // Decided before the request. An ad counts as reactivated if it is opened from the CLOSED
        // tab or carries the "closed" status set by closeAd. Reactivated ads move to the ACTIVE
        // count, while a plain renew only refreshes the row.
        final boolean isReactivate = request.section == AdsSection.CLOSED || "closed".equals( ad.getStatus() );

        manager().reactivateOrRenewAd( ad, new AdvertManager.OnRenewAdResultListener() {
            private final AdsSection sourceSection = request.section;
            private final Integer sourceSectionAdsCount = getSectionAdsCount( request.section );
            private final Integer targetSectionAdsCount = getSectionAdsCount( AdsSection.ACTIVE );

            @Override
            public void onAdRenew( AdItem ad, Status status )
            {
                // The success path runs only when handleError returns false for this status.
                if( view != null && !view.handleError( status, null ) )
                {
                    ad.renewPublishDate();

                    if( ad instanceof AdEditableItem )
                    {
                        ((AdEditableItem)ad).setCanRenew( false );

                        // Dropping these actions stops the row from offering renew or reactivate
                        // again.
                        Set<AdOwnerAction> actions = ((AdEditableItem)ad).getAvailableActions();
                        if( actions != null )
                            actions.removeAll( Lists.newArrayList( AdOwnerAction.RENEW, AdOwnerAction.REACTIVATE ) );
                    }

                    updateSections( ad, true );

                    view.showInstantMessage( 1000, isReactivate ? R.string.ad_reactivated : R.string.ad_renewed );
                }
            }

            void updateSections( AdItem ad, boolean refresh )
            {
                if( isReactivate )
                {
                    if( adsCounts != null )
                    {
                        changeSectionCountSafe( sourceSection, sourceSectionAdsCount, -1 );
                        changeSectionCountSafe( AdsSection.ACTIVE, targetSectionAdsCount, +1 );

                        if( refresh )
                            showAdsCounts();
                    }

                    // The row is removed only if the user is still on the tab the ad came from.
                    // Otherwise the list on screen belongs to another section.
                    if( ads != null && request.section.equals( sourceSection ) )
                    {
                        int adIndex = ads.indexOf( ad );
                        if( adIndex >= 0 )
                        {
                            ads.remove( adIndex );

                            if( refresh )
                                view.showAdverts( ads, true );
                        }
                    }
                }
                else if( refresh )
                    view.updateAdvert( ad );
            }

            @Override
            public void onAdRenewFailed( String message, Status status )
            {
                if( message != null && !message.isEmpty() && view != null && !view.isFinishing() )
                    view.showInstantMessage( 1000, message );
            }

            @Override
            public void onAdRenewPremiumRecommended( AdItem ad )
            {
                if( view == null || view.isFinishing() )
                    return;

                ad.renewPublishDate();

                if( ad instanceof AdEditableItem )
                {
                    ( (AdEditableItem) ad ).setCanRenew( false );

                    Set<AdOwnerAction> actions = ( (AdEditableItem) ad ).getAvailableActions();
                    if( actions != null )
                        actions.removeAll( Lists.newArrayList( AdOwnerAction.RENEW, AdOwnerAction.REACTIVATE ) );
                }

                // Counts and the list are updated without redrawing, because the premium picker is
                // opened next.
                updateSections( ad, false );

                view.callbacks().getRouter().open(RequestBuilder.makePremiumPicker( PickerOrigin.RENEWAD, (int)ad.getId(), createMyAdsRequestWithCurrentTab()) );
            }

            @Override
            public void onAdRenewPremiumRequired( AdItem ad, JSONObject packages )
            {
                if( view == null || view.isFinishing() )
                    return;

                PageRequest picker = RequestBuilder.makePremiumPicker( PickerOrigin.PAID_RENEW, (int)ad.getId(), createMyAdsRequestWithCurrentTab() );
                try
                {
                    JSONObject params = packages.optJSONObject( "messages" );
                    if( params == null )
                        params = packages.optJSONObject( "page_params" );

                    picker.setParams( new JSONObject()
                            .put( "packages", packages.optJSONObject( "packages" ) )
                            .put( "ordered_key_list", packages.optJSONArray( "can_renew_with" ) )
                            .put( "messages", params )
                            .put( "payment_required", true ) );
                    picker.setDataReady( true );
                } catch( Exception e )
                {
                    e.printStackTrace();
                }
                view.callbacks().getRouter().open( picker );
            }
        } );
    }

    void searchText( final String text )
    {
        request.searchText = text;
        forceReloadAds();
    }

    void searchCategory( int catId )
    {
        request.categoryId = catId;
        view.showFilterState( request.hasFilter() );
        forceReloadAds();
    }

    void openCategoryPicker()
    {
        if( this.categories != null && !this.categories.isEmpty() )
        {
            try
            {
                // Any failure while resolving categories opens the picker without a list.
                int[] ids = new int[this.categories.size()];
                for( int i = 0; i < this.categories.size(); i++ )
                    ids[i] = this.categories.get( i );
                List<Category> categories = JijiApp.app().getCategoriesProvider().getItems( ids );
                // The entry with id 0 comes first and stands for no filter, since hasFilter treats
                // only ids above 0 as a filter.
                categories.add( 0, new Category( 0, 0, "All categories", null, 0, 0.01f ) );
                view.openCategoryPicker( categories, request.categoryId );
            } catch(Exception e )
            {
                e.printStackTrace();
                view.openCategoryPicker( null, request.categoryId );
            }
        }
        else
            view.openCategoryPicker( null, request.categoryId );
    }

    AdsSection getCurrentSection()
    {
        return request.section;
    }


    /**
     * Parameters of one profile ads query. Page starts at 1, category 0 means none and searchText
     * may be null.
     */
    static class ProfileAdsRequest
    {
        AdsSection section;
        int page;
        String searchText;
        int categoryId;

        ProfileAdsRequest( AdsSection section )
        {
            this.section = section;
            this.page = 1;
            this.searchText = null;
            this.categoryId = 0;
        }

        ProfileAdsRequest( ProfileAdsRequest copy )
        {
            this.section = copy.section;
            this.page = copy.page;
            this.searchText = copy.searchText;
            this.categoryId = copy.categoryId;
        }

        ProfileAdsRequest copy()
        {
            return new ProfileAdsRequest( this );
        }

        /**
         * A null request is never equal. Section, page, category and search text must all match.
         */
        boolean isEqualTo( ProfileAdsRequest request )
        {
            if( request == null )
                return false;

            if( request.section != this.section )
                return false;

            if( request.page != this.page )
                return false;

            if( request.categoryId != this.categoryId )
                return false;

            return Strings.compare( request.searchText, this.searchText, true );
        }

        /**
         * Only the category counts as a filter. Search text is checked separately where it
         * matters.
         */
        boolean hasFilter()
        {
            return categoryId > 0;
        }
    }
}
