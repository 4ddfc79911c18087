/*
 * Logs advert-related analytics events and keeps in-memory sets of advert ids, so callers can ask
 * what the user has already seen or done. Every track method sends its event first and then, for
 * some actions, records the id. Two of the sets have different lifetimes: viewed lasts until
 * clearAdvertViews is called, while viewedInSession is emptied on each new session. A first-time
 * contacts view is also written once to the database.
 */
package ng.jiji.app.trackers;

import androidx.core.util.Pair;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.JijiApp;
import ng.jiji.app.sessions.ISessionManager;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.IAdInfo;
import ng.jiji.bl_entities.list_item.IListItem;

@Singleton
public final class AdvertViewsTracker extends Tracker implements IAdvertViewsTracker {

    /**
     * Every advert viewed since the last clearAdvertViews call, across sessions.
     */
    private final @NotNull Set<Long> viewed = new HashSet<>();
    /**
     * Adverts viewed in the current session only; onNewSession empties it.
     */
    private final @NotNull Set<Long> viewedInSession = new HashSet<>();
    /**
     * Adverts whose contacts were shown; this set is only ever added to, so once it holds an id
     * isViewedContacts stays true for the life of the tracker.
     */
    private final @NotNull Set<Long> contactsViewed = new HashSet<>();
    private final @NotNull Set<Long> contactsCalled = new HashSet<>();
    private final @NotNull Set<Long> callbackRequested = new HashSet<>();
    /**
     * Hash codes of the id lists of viewed ad lists, not the ids themselves.
     */
    private final @NotNull Set<Integer> viewedAdsLists = new HashSet<>();

    @Inject
    public AdvertViewsTracker(IEventsLogger logger, ISessionManager sessionManager) {
        super(logger, sessionManager);
    }

    @Override
    protected void onNewSession() {
        super.onNewSession();
        clearAdvertViewsInSession();
    }

    /**
     * Adds the id to both view sets; the result is true only on the first view of that advert in
     * the current session.
     */
    private boolean insertViewedAdvert(long id){
        viewed.add(id);
        return viewedInSession.add(id);
    }
    private boolean insertViewedAdvertContacts(long advertId){
        return contactsViewed.add(advertId);
    }
    private boolean insertCalledAdvertContacts(long advertId){
        return contactsCalled.add(advertId);
    }
    private boolean insertRequestedAdvertCallback(long advertId){
        return callbackRequested.add(advertId);
    }
    private boolean insertViewedAdsList(int hash_code){
        return viewedAdsLists.add(hash_code);
    }

    @Override
    public boolean isViewedContacts(){
        return !contactsViewed.isEmpty();
    }

    public boolean isViewedAdverts(){
        return !viewedInSession.isEmpty();
    }

    @Override
    public void clearAdvertViews() {viewed.clear();}

    private void clearAdvertViewsInSession(){ viewedInSession.clear(); }

    @Override
    public boolean isViewedAdvert(long id){
        return viewed.contains(id);
    }

    /**
     * Returns the live session set rather than a copy, so it reflects later views and session
     * resets.
     */
    @Override
    public Collection<Long> getViewedAdverts(){ return viewedInSession; }

    @Override
    public int getViewedAdvertsCount(){ return viewedInSession.size(); }

    @Override
    public boolean isRequestedAdvertCallback(long id){
        return callbackRequested.contains(id);
    }

    /**
     * Collects the ids of AdItem entries only, skipping other list items, and stops once limit ids
     * are found. Example: with limit 5 and items [ad 10, banner, ad 11], the result is [10, 11].
     */
    private List<Long> getIDsList(@NotNull List<? extends IListItem> items, int limit){

        List<Long> list = new ArrayList<>(limit);

        for(IListItem item : items){
            if(item instanceof AdItem) {
                list.add(item.getId());
                if (list.size() >= limit) break;
            }
        }

        return list;
    }

    private List<Long> getIDsList(@NotNull List<? extends IListItem> items){
        // Lists are identified by at most the first five advert ids.
        return getIDsList(items, 5);
    }

    @Override
    public void trackAdvertView(@NotNull IAdInfo advert, @NotNull Pair<String, String> category) {

        trackEvent(new Event.ViewedAdvert(advert, category.first, category.second));
        insertViewedAdvert(advert.getAdID());
    }

    @Override
    public void trackAdvertContactsView(@NotNull IAdInfo advert, @NotNull Pair<String, String> category) {

        trackEvent(new Event.ShowContact(advert, category.first, category.second));

        // The database write happens only the first time this tracker sees contacts for the
        // advert, and any failure is printed so the caller carries on.
        if(insertViewedAdvertContacts(advert.getAdID())){
            try {
                new DBHelper(JijiApp.app()).adContactViewed((int)(advert.getAdID()));
            }catch(Exception e){ e.printStackTrace(); }
        }
    }

    @Override
    public void trackAdvertMakeOffer(int source, @NotNull IAdInfo advert, @NotNull Pair<String, String> category) {
        trackEvent(new Event.MadeOffer(source, advert, category.first, category.second));
    }

    @Override
    public void trackAdvertSendMessage(int source, @NotNull IAdInfo advert) {
        trackEvent(new Event.SendMessage(source, advert));
    }

    @Override
    public void trackAdvertAppliedCV(@NotNull IAdInfo advert, @NotNull IAdInfo cv, @NotNull Pair<String, String> category) {
        trackEvent(new Event.AppliedCV(advert, cv, category.first, category.second));
    }

    @Override
    public void trackAdvertContactsCall(@NotNull IAdInfo advert, @NotNull Pair<String, String> category) {
        trackEvent(new Event.CallContact(advert, category.first, category.second));
        insertCalledAdvertContacts(advert.getAdID());
    }

    @Override
    public void trackAdsListView(@NotNull List<? extends IListItem> items, String listName) {
        // A list with no items or no name logs nothing.
        if(items.isEmpty() || listName == null) return;

        List<Long> ids = getIDsList(items);

        trackEvent(new Event.ViewedAdsList(listName, ids));
        // List hashCode depends on both order and content, so two lists that start with the same
        // five ads give the same hash.
        insertViewedAdsList(ids.hashCode());
    }

    @Override
    public void trackAdsListRefresh(@NotNull List<? extends IListItem> items, String listName) {
        if(listName == null) return;

        // Unlike trackAdsListView, an empty list is still logged here, with a count of zero.
        trackEvent(new Event.RefreshedAdsList(listName, items.size()));
    }
}
