package ng.jiji.app.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.I3rdPartyAnalyticsTracker;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.config.PushPrefs;
import ng.jiji.app.config.identity.DeviceInfoPrefs;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.receivers.DismissNotificationReceiver;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.service.jobs.JobCheckBestFollowedUserNewAds;
import ng.jiji.app.service.jobs.JobCheckFollowedUsersNewAds;
import ng.jiji.app.service.jobs.JobCheckNewFollowers;
import ng.jiji.app.service.jobs.JobCheckNewMessages;
import ng.jiji.app.service.jobs.JobCheckNewResultsForSavedSearches;
import ng.jiji.app.service.jobs.JobCheckPromoCtrAd;
import ng.jiji.app.service.jobs.JobCheckRemovedAdvert;
import ng.jiji.app.service.jobs.JobCvToMyAds;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.threads.Threads;

public class FcmListenerService extends FirebaseMessagingService {

    public final static String TAG = "GCM";

    /**
     * Process-wide dedupe state for onMessageReceived. Both start at 0 again when the process
     * restarts.
     */
    public static int hashCode = 0;
    public static long lastMessageTime = 0;
    /**
     * 200 ms.
     */
    private static final long MIN_ALLOWED_TIMEOUT = TimeUnit.MILLISECONDS.toMillis(200);

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        // The token goes to the app first, then to analytics and to AppsFlyer's uninstall
        // tracking.
        super.onNewToken(token);
        UtilGCM.onNewFCMToken(getApplicationContext(), token);
        UserEvents.trackEvent("reg_fcm_token", 0);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    public static void showNotificationForExtras(Context context, Map<String, String> extras) {
        // The range check runs only when at least one bound is given. An out-of-range push is
        // dropped before any tracking.
        if ((extras.containsKey("min_app_version") || extras.containsKey("max_app_version"))
                && !DeviceInfoPrefs.isAppVersionInRange(
                extras.get("min_app_version"),
                extras.get("max_app_version"),
                "4.5.6.0")) return;

        try {
            if (extras.containsKey("action")) {
                // Agents receive no action-based pushes at all.
                if (JijiApp.app().getProfileManager().isAgent()) return;

                String action = extras.get("action");
                switch (action) {
                    case "new_feedback":
                        trackNotifyAndHandleUTM(extras);
                        handleNewFeedbackNotification(context, extras);
                        break;

                    case "new_ad_follower":
                        trackNotifyAndHandleUTM(extras);
                        handleNewAdFollowerNotification(context, extras);
                        break;

                    case "messages":
                    case "followed_new_advert_hourly":
                    case "new_adverts_on_user_searches":
                    case "new_followers":
                    case "followed_recommended_advert":
                    case "promo_top_ctr_ad":
                    case "viewed_or_fav_advert_closed":
                    case "cv_to_my_ads":
                        trackNotifyAndHandleUTM(extras);
                        Intent intent = new Intent(context, JijiService.class);
                        intent.setAction(action);
                        // Every payload entry is copied so the service, or the fallback job, sees
                        // the full push data.
                        for (Map.Entry<String, String> entry : extras.entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                        // Starting a service can throw when the app is in the background on newer
                        // Android. The job then runs synchronously on this thread, with the same
                        // payload as extras.
                        try {
                            // try to start a service
                            context.startService(intent);
                        } catch (Exception e) {

                            // if it's not possible, execute the task manually
                            startPushTaskNow(context, action, intent.getExtras());
                            e.printStackTrace();
                        }
                        return;

                    case "check_unpublished_ads":
                    case "top_activated":
                    case "boost_activated":
                        showBasicNotificationSync(context, extras);
                        if (extras.containsKey("link")) {
                            trackNotifyAndHandleUTM(extras);
                        }
                        return;

                    case "event_notify_base":
                        handleFirebaseNotification(context, extras);
                        return;

                    case "open_link":
                        trackNotifyAndHandleUTM(extras);
                        handleOpenLinkNotification(context, extras);
                        return;

                    case "dynamic_list":
                        trackNotifyAndHandleUTM(extras);
                        handleDynamicListNotification(context, extras);
                        return;

                    default:
                        return;
                }
            }
            // Pings and untitled pushes are never displayed. They are only tracked, and only when
            // they carry a link. A titled push needs a link and a non-agent profile to be shown.
            if (extras.containsKey("ping") || !extras.containsKey("title")) {
                if (extras.containsKey("link")) {
                    trackNotifyAndHandleUTM(extras);
                }
            } else {
                if (!extras.containsKey("link")) {
                    return;
                }

                if (JijiApp.app().getProfileManager().isAgent()) return;

                trackNotifyAndHandleUTM(extras);
                showBasicNotificationSync(context, extras);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private static void startPushTaskNow(Context context, String action, Bundle extras) {
        Runnable task = null; // unknown actions are just ignored
        switch (action) {
            case "new_adverts_on_user_searches":
                task = new JobCheckNewResultsForSavedSearches(context);
                break;

            case "new_followers":
                task = new JobCheckNewFollowers(context);
                break;

            case "followed_new_advert_hourly":
                task = new JobCheckFollowedUsersNewAds(context);
                break;

            case "followed_recommended_advert":
                task = new JobCheckBestFollowedUserNewAds(context, extras);
                break;

            case "promo_top_ctr_ad":
                task = new JobCheckPromoCtrAd(context, extras);
                break;

            case "viewed_or_fav_advert_closed":
                task = new JobCheckRemovedAdvert(context, extras);
                break;

            case "cv_to_my_ads":
                task = new JobCvToMyAds(context);
                break;

            case "messages":
                Uri uri = null;
                try {
                    // A bad link leaves uri null, and the job still runs.
                    uri = parseLink(extras.getString("link"));
                } catch (Exception ex) {

                }
                task = new JobCheckNewMessages(context, uri, null);
                break;
        }

        if (task != null) {
            try {
                // Runs on the caller's thread. Failures are reported and swallowed.
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static void handleNotificationDismiss(Context context, NotificationCompat.Builder builder) {
        Intent intentDismiss = new Intent(context, DismissNotificationReceiver.class);
        // With request code 0 and no flags, every dismiss intent resolves to the same
        // PendingIntent.
        PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(context, 0, intentDismiss, 0);
        builder.setDeleteIntent(pendingIntentDismiss);
    }

    public static NotificationCompat.Builder fallbackNotificationStyle(Context context, Map<String, String> extras) {
        NotificationCompat.Builder builder;
        FileCache cache = new FileCache(context);

        builder = NotificationUtils.createNotificationForExtra(context, extras, cache);

        Bitmap bitmap = null;
        try {
            String img_url = null;
            if (!extras.containsKey("img_url")) {
                img_url = null;
            } else {
                img_url = extras.get("img_url");
            }

            if (img_url != null) {
                int size = 200;
                try {
                    // 64 dp in pixels, e.g. a density of 3.0 gives 192 px. 200 is used if the
                    // metrics can't be read.
                    size = (int) (64 * context.getResources().getDisplayMetrics().density);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                bitmap = ImageLoader.getBitmapFromFileOrUrl(img_url, cache, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With no image URL or a failed download, the launcher icon is used.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), NotificationUtils.getLauncherDrawableIdSafe(context));
            }
            builder.setLargeIcon(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return builder;
    }

    public static void handleDynamicListNotification(Context context, Map<String, String> extras) {
        // if there are too many notifications, newer notifications with the same id push out older ones
        extras.put("notification_slot", "128");

        // notification_slot is set first so it is part of the extras this call receives.
        Notification notification = NotificationCenter.createNotificationIfEnabledByUser(context, extras, Notification.Type.DYNAMIC);
        if (notification == null) return;

        String notificationStyle = extras.get("notification_style");
        // Without a known notification_style nothing is shown.
        if (notificationStyle == null) return;

        NotificationCompat.Builder builder;
        switch (notificationStyle) {
            case "advert":
                builder = NotificationUtils.createAdvertNotificationForExtra(context, notification, extras);
                // The advert style has no fallback. The slider style falls back to the plain
                // layout with a large icon.
                if (builder == null) return;
                break;

            case "slider":
                builder = NotificationUtils.createSliderNotificationForExtra(context, extras);

                if (builder == null) {
                    builder = fallbackNotificationStyle(context, extras);
                }
                break;
            default:
                return;
        }

        Intent intent = createIntentForNotificationData(context, extras);

        intent.putExtra("notification_id", (long) notification.dbId);

        // With request code 0, intents that differ only in extras share one PendingIntent.
        // FLAG_UPDATE_CURRENT makes an earlier notification with the same action open the newest
        // extras.
        PendingIntent pEndIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pEndIntent);

        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager = (NotificationManager) systemService;
        if (manager != null) {
            // This matches notification_slot, so each dynamic-list push replaces the previous one
            // on screen.
            int notificationId = 128;
            manager.notify(notificationId, builder.build());
        }

        try {
            String event = extras.containsKey("title") ?
                    extras.get("title") :
                    extras.get("link");
            // e.g. the title "Hot Deals" becomes "hot_deals". With neither a title nor a link,
            // event is null and nothing is tracked.
            String eventName = event.replace(' ', '_').toLowerCase().trim();
            trackNotify(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent createIntentForNotificationData(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, JijiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String dflt_link = "jiji://content/dynamic_list";
        // A missing link defaults to the dynamic list screen.
        String link = data.containsKey("link") ? data.get("link") : dflt_link;
        intent.putExtra("link", link);

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        String title = ProfileManager.templateOrFixedString(profile, data.get("title"), data.get("template_title"));
        String text = ProfileManager.templateOrFixedString(profile, data.get("text"), data.get("template_text"));

        if (title != null && !title.isEmpty()) {
            intent.putExtra("title", title);
        }
        if (text != null && !text.isEmpty()) {
            intent.putExtra("text", text);
        }
        if (data.containsKey("content")) {
            intent.putExtra("content", data.get("content"));
        }
        if (data.containsKey("open_content")) {
            intent.putExtra("open_content", data.get("open_content"));
        }

        try {
            if (data.containsKey("type")) {
                // A non-numeric type is left out instead of failing the intent.
                intent.putExtra("type", Integer.parseInt(data.get("type")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The push action doubles as the intent action, which keeps PendingIntents for different
        // actions apart.
        if (data.containsKey("action")) {
            intent.putExtra("action", data.get("action"));
            intent.setAction(data.get("action"));
        } else {
            intent.setAction("server_push");
        }

        if (data.containsKey("img_url")) {
            intent.putExtra("img_url", data.get("img_url"));
        }

        if (data.containsKey("big_text")) {
            intent.putExtra("big_text", data.get("big_text"));
        }

        if (data.containsKey("big_title")) {
            intent.putExtra("big_title", data.get("big_title"));
        }

        if (data.containsKey("big_img_url")) {
            intent.putExtra("big_img_url", data.get("big_img_url"));
        }
        return intent;
    }

    /**
     * Order-independent XOR of every key and value hash. A key equal to its value contributes
     * nothing, and two entries with equal k^v hashes cancel out. A null key or value throws, and
     * the hash built so far is returned.
     */
    private static int getHashCode(Map<String, String> extras) {
        int hash = 0;
        try {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                String k = e.getKey();
                String s = e.getValue();

                hash ^= k.hashCode() ^ s.hashCode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hash;
    }

    public static Uri parseLink(String link) {
        Uri parsedLinkUri = null;
        if (link != null){
            try {
                if (link.contains("?")) {
                    link = link.substring(link.indexOf('?'));
                    link = ApiPrefs.WEB_API + "/" + link;
                    parsedLinkUri = Uri.parse(link);
                } else {
                    parsedLinkUri = Uri.parse(link);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedLinkUri;
    }

    private static void trackNotifyAndHandleUTM(Map<String, String> extras) {
        Uri parsedLinkUri = parseLink(extras.get("link"));

        try {
            UserEvents.trackEventWithStrictUTMs(
                "push_notify",
                parsedLinkUri,
                extras.containsKey("offline_notification") ? 1 : 0
            );
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static void handleNewAdFollowerNotification(Context context, Map<String, String> extras) {
        if (!NotificationCenter.isNotificationEnabled(context, Notification.Type.NEW_AD_FOLLOWER)) {
            try {
                UserEvents.trackEvent("push_disabled", 0);
            } catch (Exception e) {
                // analytics check exceptions, skip them
            }
            return;
        }
        // The follower-enabled check has already passed. Avatar and advert image URLs may be null
        // here.
        NotificationCompat.Builder builder = NotificationUtils.createTwoIconsCustomNotification(context, extras, extras.get("user_avatar_url"), extras.get("advert_img_url"));
        Intent intent = new Intent("new_ad_follower", null, context, JijiActivity.class);

        String userId = extras.get("user_id");
        if (userId != null) {
            intent.putExtra("user_id", userId);
        }

        String advert_id = extras.get("advert_id");
        if (advert_id != null) {
            intent.putExtra("advert_id", advert_id);
        }

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager notificationManager = (NotificationManager) systemService;
        if (notificationManager != null) {
            // With the fixed id 67, a new follower push replaces the previous one.
            notificationManager.notify(67, builder.build());
        }

        String link = extras.get("link");
        if (link != null) {
            trackNotify(link);
        }
    }

    public static void handleNewFeedbackNotification(Context context, Map<String, String> extras) {
        if (!NotificationCenter.isNotificationEnabled(context, Notification.Type.NEW_FEEDBACK)) {
            try {
                UserEvents.trackEvent("push_disabled", 0);
            } catch (Exception e) {
                // analytics check exceptions, skip them
            }
            return;
        }

        String img = extras.get("user_avatar_url");
        String link = extras.get("link");
        // This throws on a missing or non-numeric user_id. showNotificationForExtras catches it
        // and nothing is shown.
        int userId = Integer.parseInt(extras.get("user_id"));
        FileCache cache = new FileCache(context);

        // The builder gets an empty text rather than null.
        if (extras.get("text") == null) extras.put("text", "");

        NotificationCompat.Builder builder = NotificationUtils.createNotificationForExtra(context, extras, cache);

        try {
            final Bitmap bitmap = ImageLoader.getBitmapFromFileOrUrl(img, cache, 192);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("new_feedback", null, context, JijiActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("link", link);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager notificationManager = (NotificationManager) systemService;
        if (notificationManager != null) {
            // With the fixed id 68, each new feedback push replaces the previous one.
            notificationManager.notify(68, builder.build());
        }

        trackNotify(link);
    }

    public static void showBasicNotificationSync(Context context, Map<String, String> extras) {
        // Initialize args
        Intent intent = createIntentForNotificationData(context, extras);
        FileCache cache = new FileCache(context);
        NotificationCompat.Builder builder = NotificationUtils.createNotificationForExtra(context, extras, cache);

        Notification notification = new Notification(extras);

        // This runs before the enabled check, so it runs for disabled types too. dbId is read
        // after it.
        NotificationCenter.addNotificationToDB(context, notification);

        if (!NotificationCenter.isNotificationEnabled(context, notification.type)) {
            try {
                UserEvents.trackEvent("push_disabled", 0);
            } catch (Exception e) {
                // analytics check exceptions, skip them
            }
            return;
        }

        intent.putExtra("notification_id", (long) notification.dbId);

        // Icon
        boolean temporary = true;
        String img_url = null;
        try {
            if (extras.containsKey("action")) {
                String action = extras.get("action");
                if (action != null && action.equals("boost_activated")) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.boost_small));
                    temporary = false;
                } else if (action != null && action.equals("top_activated")) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.top_small));
                    temporary = false;
                } else {
                    if (!extras.containsKey("img_url")) {
                        img_url = null;
                    } else {
                        img_url = extras.get("img_url");
                    }
                }
            } else {
                if (!extras.containsKey("img_url")) {
                    img_url = null;
                } else {
                    img_url = extras.get("img_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (temporary) {
                Bitmap bitmap = null;
                int iconResId = NotificationUtils.getLauncherDrawableIdSafe(context);
                if (img_url != null) {
                    // This one image URL is never downloaded and gets the launcher icon instead.
                    // Any other URL is loaded on the calling thread.
                    if (!img_url.equals("http://mail-assets.example/logo.png"))
                        bitmap = ImageLoader.getBitmapFromFileOrUrl(img_url, cache, 200);
                    if (bitmap != null) {
                        builder.setLargeIcon(bitmap);
                    } else {
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
                    }
                } else {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager notificationManager = (NotificationManager) systemService;
        if (notificationManager != null) {
            // There is one slot per type, e.g. type 3 uses id 1003, so a newer push of the same
            // type replaces the older one.
            int notificationId = notification.getType() + 1000;
            notificationManager.notify(notificationId, builder.build());
        }

        trackNotify(extras.get("link"));
    }

    private static void trackNotify(String eventName) {
        try {
            Bundle bundle = new Bundle();
            if (eventName != null) {
                bundle.putString("link", eventName);
            }
            JijiApp.app().get3rdPartyAnalytics().sendEventFirebase(
                    "push_notify",
                    bundle
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleOpenLinkNotification(Context context, Map<String, String> extras) {

        // if there are too many notifications, newer notifications with the same id push out older ones
        extras.put("notification_slot", "129");

        Notification.Type type = Notification.Type.RECOMMENDED_ADS;
        if (extras.containsKey("push_type")) {
            String pushType = extras.get("push_type");
            // Any other push_type, or none, keeps RECOMMENDED_ADS.
            if ("15".equals(pushType)) {
                type = Notification.Type.DAILY_MASS_PUSH;
            }
        }
        Notification notification = NotificationCenter.createNotificationIfEnabledByUser(context, extras, type);
        if (notification == null) return;

        String notificationStyle = extras.get("notification_style");
        if (notificationStyle == null) return;

        NotificationCompat.Builder builder;

        switch (notificationStyle) {
            case "advert":
                builder = NotificationUtils.createAdvertNotificationForExtra(context, notification, extras);
                if (builder == null) return;
                break;

            case "slider":
                builder = NotificationUtils.createSliderNotificationForExtra(context, extras);

                if (builder == null) {
                    builder = fallbackNotificationStyle(context, extras);
                }

                break;

            default:
                return;
        }

        Intent intent = createIntentForNotificationData(context, extras);
        intent.putExtra("notification_id", (long) notification.dbId);

        PendingIntent pEndIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pEndIntent);

        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager = (NotificationManager) systemService;
        if (manager != null) {
            // This matches notification_slot, so each open-link push replaces the previous one.
            int notificationId = 129;
            manager.notify(notificationId, builder.build());
        }

        trackNotify(extras.get("link"));
    }

    public static void handleFirebaseNotification(Context context, Map<String, String> extras) {

        final I3rdPartyAnalyticsTracker analytics = JijiApp.app().get3rdPartyAnalytics();
        try {
            SharedPreferences pref = DeviceInfoPrefs.ids(context);

            String uniqueAppInstallId = pref.getString("firebase_client_id", null);

            // The client id is regenerated when the push carries new_id or none is stored yet.
            if (extras.containsKey("new_id")
                    || uniqueAppInstallId == null || uniqueAppInstallId.isEmpty()) {
                // This is string concatenation, not a sum: a random double, the cookie uid and the
                // current millis, e.g. "0.42" + uid + millis.
                uniqueAppInstallId = Math.random() + JijiApp.app().getCookieStore().getUid() + System.currentTimeMillis();
                pref.edit().putString("firebase_client_id", uniqueAppInstallId).apply();
            }

            analytics.trackClientIdFirebase(uniqueAppInstallId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String eventName = extras != null && extras.containsKey("event") ?
                extras.get("event") :
                "notification_receive";

        try {
            Bundle bundle = new Bundle();
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    String key = entry.getKey();
                    // Only keys prefixed "event_" become parameters, with the prefix stripped:
                    // "event_source" becomes "source". The "event" key itself is not sent.
                    if (key.startsWith("event_")) {
                        key = key.substring("event_".length());
                        String value = entry.getValue();
                        bundle.putString(key, value);
                    }
                }
            }
            analytics.sendEventFirebase(eventName, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> extras = remoteMessage.getData();
        if (extras == null) return;

        // Liveness probes are received but never shown or tracked.
        if (extras.containsKey("check_alive")) {
            return;
        }
        if (extras.containsKey("check_device")) {
            try {
                // Device data is collected on a new thread, so this returns at once.
                sendDeviceInfo();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return;
        }

        int hash = getHashCode(extras);
        // a repeated "messages" push is let through once the timeout has passed
        if (hash == hashCode
                && "messages".equals(extras.get("action"))
                && System.currentTimeMillis() > lastMessageTime + MIN_ALLOWED_TIMEOUT) {
            // After this, hashCode is stored as hash + 1, so the next identical push compares
            // against the bumped value rather than its own hash.
            hash = hashCode + 1;
            lastMessageTime = System.currentTimeMillis();
        }
        // A zero hash is never treated as a duplicate. Neither is the first push after the process
        // starts, since hashCode begins at 0. Only back-to-back identical payloads match, because
        // any different push in between replaces the stored hash.
        if (hash == 0 || hashCode == 0 || hash != hashCode) {
            hashCode = hash;
        } else {
            try {
                UserEvents.trackEvent("push_duplicate", 0);
            } catch (Exception exc) {
                FirebaseCrashlytics.getInstance().recordException(exc);
                // analytics check exceptions, skip them
                exc.printStackTrace();
            }

            return;
        }

        // The limit applies only to pushes with a link and at least one of these keys. It runs
        // after the dedupe check, so a dropped duplicate never spends the day's slot.
        if (
            (
                extras.containsKey("sync_with_offline") ||
                extras.containsKey("once_per_day") ||
                extras.containsKey("min_app_version") ||
                extras.containsKey("max_app_version")
            ) && extras.containsKey("link")
        ) {
            // limit such pushes to one per day for each utm_content
            try {
                // This throws when the link has no numeric utm_content, e.g. when it is missing or
                // "abc". The catch then lets the push through with no daily limit. A value of 0 or
                // below also skips the limit.
                int utmContent = Integer.parseInt(Uri.parse(extras.get("link")).getQueryParameter("utm_content"));
                if (utmContent > 0) {
                    // A utm_content in this set is limited even without sync_with_offline or
                    // once_per_day. Other values that carry only version bounds are not limited.
                    Set<Integer> inapp_utm_contents = Sets.newHashSet(15, 17, 19, 21);
                    if (
                        (
                                inapp_utm_contents.contains(utmContent) ||
                                extras.containsKey("sync_with_offline") ||
                                extras.containsKey("once_per_day")
                        ) && !shouldShowNotification(extras, getApplicationContext(), utmContent + "")
                    ) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showNotificationForExtras(this, extras);
    }

    private boolean shouldShowNotification(Map<String, String> extras, Context context, String utmContent) {
        SharedPreferences prefs = PushPrefs.schedule(context);
        String today = DateUtils.yyyymmdd(System.currentTimeMillis());
        String lastDate = prefs.getString("notify_" + utmContent, "");
        // One push per utm_content per calendar day. The first one stamps today under
        // "notify_<utm>" and clears "push_<utm>", and later ones that day get false. The day's
        // slot is spent here, before later checks decide whether anything is actually displayed.
        if (!lastDate.equals(today)) {
            prefs.edit()
                    .remove("push_" + utmContent)
                    .putString("notify_" + utmContent, today)
                    .apply();
            return true;
        }
        return false;
    }

    private void sendDeviceInfo() {
        Threads.runOnNewThread(() -> {
            JijiApp.app().getAnalyticsManager().trackDeviceData(true);
        });
    }

}
