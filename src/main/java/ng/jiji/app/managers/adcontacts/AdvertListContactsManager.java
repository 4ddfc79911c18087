/*
 * Handles contact actions on ad list rows: revealing and dialling phone numbers, opening chats and
 * topping ads. It also reports views and contacts to an IAdvertViewsTracker, and each ad is
 * reported at most once per manager through three ID sets. The ad is taken from the clicked view's
 * tag. Ads under parent category 110 are gated: if the profile cannot view CV contacts, payment
 * history is fetched. A paid employer gets the PAID status and the action reruns; otherwise the
 * page shows the unpaid-access notice.
 */
package ng.jiji.app.managers.adcontacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.app.trackers.IAdvertViewsTracker;
import ng.jiji.app.utils.AdvertPostProcessor;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.IAdInfo;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.networking.base.ResultCallback;
import ng.jiji.utils.interfaces.Status;

public class AdvertListContactsManager {

    /**
     * Tag key on the phone view holding the number already shown. It lets itemCall tell a reveal
     * tap from a dial tap.
     */
    public static final int TAG_ITEM_PHONE = R.id.item_phone_tag;

    // ads whose contacts were already tracked as shown
    private final Set<Long> contactShown = new HashSet<>();

    // ads whose contacts were already tracked as called
    private final Set<Long> called = new HashSet<>();

    // ads already tracked as viewed
    private final Set<Long> viewedAds = new HashSet<>();

    private final IAdvertViewsTracker viewsTracker;

    private final IAdvertListPage fragment;

    /**
     * Only one payment-history request may be in flight. A call that arrives meanwhile returns
     * without invoking its callback, so that action is simply dropped.
     */
    private boolean checkingCVAvailability = false;

    private AdvertListContactsManager(IAdvertViewsTracker global, IAdvertListPage fragment) {
        viewsTracker = global;
        this.fragment = fragment;
    }

    public AdvertListContactsManager(IAdvertListPage fragment) {
        this(JijiApp.app().getGlobalViewsTracker(), fragment);
    }

    /**
     * rightsResult is called only for S_OK with a non-null body. Errors handled by the activity, a
     * null activity and other statuses leave it uncalled.
     */
    private void checkRestrictedCV(ResultCallback<Boolean> rightsResult, NavigateCallbacks activity) {
        if (checkingCVAvailability)
            return;
        checkingCVAvailability = true;
        JijiApp.app().getApi().profilePaymentsHistory((object, status) -> {
            // Cleared first, so a later action can start a new check whatever this response turns
            // out to be.
            checkingCVAvailability = false;
            if (activity == null || activity.handleError(status, object))
                return;
            if (status == Status.S_OK && object != null) {
                if (object.optBoolean("is_paid_employer", false)) {

                    JijiApp.app().getProfileManager()
                            .setEmployerStatus(ProfileManager.EmployerStatus.PAID);

                    rightsResult.onResult(true);

                } else {
                    rightsResult.onResult(false);
                }
            }
        });
    }

    /**
     * If the parent category is missing (0 or less) but the category is known, AdvertPostProcessor
     * fills in the parent before the comparison. A null item counts as not a CV.
     */
    private boolean isCV(AdItem item) {
        if (item == null)
            return false;
        int categoryId = item.getParentCategoryId();
        if (categoryId <= 0 && item.getCategoryId() > 0) {
            AdvertPostProcessor.provideParentCategory(item);
            categoryId = item.getParentCategoryId();
        }
        return categoryId == 110;
    }

    private boolean cannotViewCVsContact(AdItem item) {
        return isCV(item) && !JijiApp.app().getProfileManager().canViewContactsOnCVs();
    }

    /**
     * Handles three cases: a gated CV contact, the non-login limit that sends the user to auth, or
     * the two-tap reveal-then-dial flow. It returns early when the row has no phone_number view.
     */
    public void itemCall(NavigateCallbacks activity, View view) {
        View phone = view.findViewById(R.id.phone_number);
        if (phone == null)
            return;
        AdItem item = (AdItem)view.getTag();
        if (cannotViewCVsContact(item)) {
            // On a paid result, the whole itemCall reruns with the same view, so the gate and
            // limit checks are evaluated again.
            checkRestrictedCV(paid -> {
                if (paid)
                    itemCall(activity, view);
                else if ( fragment != null )
                    fragment.showCVContactsUnpaidAccess(AdvertAction.SHOW_PHONE);
            }, activity);
        } else if (Prefs.isNonLoginActionsLimited(activity.getApplicationContext())) {
            activity.resolveAuthErrorForRequest(UserAction.SHOW_PHONE, activity.getRouter().currentRequest());
        } else {
            // Only the first of several comma-separated numbers is used; for example, "A,B"
            // becomes "A".
            String _number = item.getUserPhone();
            if (_number.contains(","))
                _number = _number.substring(0, _number.indexOf(','));
            // The first tap stores and displays the number and tracks a view. A tap while the tag
            // still equals the same number dials it and tracks a call.
            if (phone.getTag(TAG_ITEM_PHONE) != null && _number.equals(phone.getTag(TAG_ITEM_PHONE))) {
                // real call
                call(activity, _number);
                calledAdvertPhone(activity, item);
            } else {
                // showing the number first
                phone.setTag(TAG_ITEM_PHONE, _number);
                ((TextView)phone).setText(_number);
                viewedAdvertPhone(activity, item);
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     * queryIntentActivities checks that some app can handle it before starting; if none can,
     * no_app_for_calls is shown. The cast requires the NavigateCallbacks implementation to be a
     * Context.
     */
    public void call(NavigateCallbacks activity, String _number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        try {
            callIntent.setData(Uri.parse("tel:"+_number));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager pckgManager = ((Context)activity).getPackageManager();
            List<ResolveInfo> activities = pckgManager.queryIntentActivities(callIntent, 0);
            if (activities.size() > 0) {
                activity.startActivity(callIntent);
            } else {
                activity.getInstantMessageManager().showInstantMessage(2000, R.string.no_app_for_calls);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // tracking notifications

    private void trackShowContact(IAdInfo item, Pair<String, String> refer) {
        // Set.add returns false for an ID already present, so repeated taps on one ad are reported
        // only once.
        if (!contactShown.add(item.getAdID()))
            return;
        viewsTracker.trackAdvertContactsView(item, refer);
    }

    private void trackCallContact(IAdInfo item, Pair<String, String> refer) {
        if (!called.add(item.getAdID()))
            return;
        viewsTracker.trackAdvertContactsCall(item, refer);
    }

    private void trackAdvertView(IAdInfo item, Pair<String, String> refer) {
        if (!viewedAds.add(item.getAdID()))
            return;
        viewsTracker.trackAdvertView(item, refer);
    }

    /**
     * Silently ignored for guests (user id 0 or less) and for rows whose tag is not an AdItem.
     */
    public void itemTopAd(IAdvertListPage refreshCallback, NavigateCallbacks activity, View view) {
        if ( JijiApp.app().getProfileManager().getJijiUserId() <= 0 )
            return;
        if ( !(view.getTag() instanceof AdItem) )
            return;
        AdItem item = (AdItem)view.getTag();
        AdvertManager manager = new AdvertManager(activity);
        manager.topAd(item, (result, message, postopParams, openTopUrl) -> {
            if ( activity == null || activity.isFinishing() )
                return;
            // An empty or null openTopUrl opens the single top page from the current request.
            // Otherwise, the row is refreshed only when a non-empty message came back.
            if ( openTopUrl == null || openTopUrl.length() == 0 ) {
                manager.openSingleTop(result, activity.getRouter().currentRequest());
                return;
            }
            if ( message != null && !message.isEmpty() ) {
                activity.getInstantMessageManager().showInstantMessage(1000, message);
                refreshCallback.notifyAdvertChanged(item);
            }
        });
    }

    /**
     * Guests are sent to auth with the page's request. Chatting about one's own ad shows write_me,
     * and CV ads go through the same paid gate as calls.
     */
    public void itemMessage(NavigateCallbacks activity, View view) {
        int userId = JijiApp.app().getProfileManager().getJijiUserId();
        if ( userId <= 0 ) {
            activity.resolveAuthErrorForRequest(UserAction.CHAT, fragment != null ? fragment.getRequest() : null);
            return;
        }
        if ( !(view.getTag() instanceof AdItem) )
            return;
        AdItem item = (AdItem)view.getTag();
        if ( item.getAdUserId() == userId ) {
            activity.getInstantMessageManager().showInstantMessage(1000, R.string.write_me);
            return;
        }
        if (cannotViewCVsContact(item)) {
            checkRestrictedCV(paid -> {
                if (paid)
                    itemMessage(activity, view);
                else if ( fragment != null )
                    fragment.showCVContactsUnpaidAccess(AdvertAction.CHAT);
            }, activity);
        } else {
            try {
                // Stores the ad in the chats database, then opens the chat page built from the ad
                // id, owner id and phone. A failure in either step is caught and only printed.
                new ChatsDBOperable(activity.getApplicationContext()).write(db -> {
                    db.replaceAds(Collections.singletonList(item));
                });
                PageRequest chatRequest = RequestBuilder.makeAdvertChat((int) item.getId(), (int) item.getAdUserId(), null, null, item.getUserPhone());
                activity.getRouter().open(chatRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetched from the router on first use and then reused. Slot 1 gets the row's list position
     * and slot 0 the page's referral name on every call. If the router returns null, each call
     * retries and yields a pair of nulls.
     */
    private String[] referal;
    private Pair<String,String> getAdvertReferrals(NavigateCallbacks activity, AdItem item) {
        if ( referal == null )
            referal = activity.getRouter()
                    .extendedReferalInfo();
        if ( referal != null ) {
            referal[1] = String.valueOf(item.getListPosition());
            if ( fragment != null )
                referal[0] = fragment.getAdvertReferral().getName();
            return new Pair<>(referal[0], referal[1]);
        }
        return new Pair<>(null, null);
    }

    private void viewedAdvertPhone(NavigateCallbacks activity, AdItem item) {
        trackShowContact(item, getAdvertReferrals(activity, item));
    }

    private void calledAdvertPhone(NavigateCallbacks activity, AdItem item) {
        trackCallContact(item, getAdvertReferrals(activity, item));
    }

    public void viewedAdvert(IAdInfo item, Pair<String,String> refer) {
        trackAdvertView(item, refer);
    }

    /**
     * A null list is ignored; otherwise the list is handed to the tracker with its sort key.
     */
    public void viewedAdsList(List<? extends IListItem> items, String sortedBy) {
        if ( items == null )
            return;
        viewsTracker.trackAdsListView(items, sortedBy);
    }

    public void refreshedAdsList(List<? extends IListItem> items, String sortedBy) {
        if ( items == null )
            return;
        viewsTracker.trackAdsListRefresh(items, sortedBy);
    }

}
