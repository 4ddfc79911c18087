/*
 * Contract for advert analytics. The query methods report what has been viewed, opened or
 * requested. The track methods log user actions on an advert or an ads list, and each takes a
 * category as a pair of strings. The only implementation shown keeps its state in memory.
 */
package ng.jiji.app.trackers;

import androidx.core.util.Pair;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

import ng.jiji.bl_entities.ad.IAdInfo;
import ng.jiji.bl_entities.list_item.IListItem;

public interface IAdvertViewsTracker {

    boolean isViewedContacts();
    boolean isViewedAdvert(long id);
    boolean isRequestedAdvertCallback(long id);

    /**
     * Clears the cross-session view history behind isViewedAdvert; the per-session views counted
     * by getViewedAdvertsCount are kept.
     */
    void clearAdvertViews();
    Collection<Long> getViewedAdverts();
    int getViewedAdvertsCount();
    void trackAdvertView(@NotNull IAdInfo advert, @NotNull Pair<String, String> category);

    void trackAdvertContactsView(@NotNull IAdInfo advert, @NotNull Pair<String, String> category);
    void trackAdvertMakeOffer(int source, @NotNull IAdInfo advert,  @NotNull Pair<String, String> category);
    void trackAdvertSendMessage(int source, @NotNull IAdInfo advert);
    void trackAdvertAppliedCV(@NotNull IAdInfo advert,  @NotNull IAdInfo cv,  @NotNull Pair<String, String> category);
    void trackAdvertContactsCall(@NotNull IAdInfo advert, @NotNull Pair<String, String> category);

    /**
     * The list name may be null; in that case the shown implementation logs nothing.
     */
    void trackAdsListView(@NotNull List<? extends IListItem> items, String listName);
    void trackAdsListRefresh(@NotNull List<? extends IListItem> items, String listName);

}
