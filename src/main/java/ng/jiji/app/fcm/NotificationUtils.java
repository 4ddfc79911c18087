/*
 * Builds Android notifications from push data and ad lists, and turns a tapped notification back
 * into app navigation. Each create method fills a NotificationCompat.Builder, either with custom
 * RemoteViews layouts (ad image, title, price and two buttons) or with a standard big-picture or
 * big-text style. Most of them also return a domain Notification whose info Bundle holds the
 * title, text, image URL and a deep link for the in-app notification center. Image and API work is
 * synchronous: ad images are first downloaded into a FileCache, and then the first ad whose bitmap
 * loads is shown, so callers should run these methods off the UI thread. Button taps reach
 * JijiService through PendingIntents that carry the serialised ads, and openNotification later
 * maps the stored info Bundle to a PageRequest, sometimes after an asynchronous list download.
 */
package ng.jiji.app.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.chatrooms.model.MessagesConverter;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdsRequest;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.app.utils.AdvertPostProcessor;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.ad_visited.AdContactViewItem;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.FileDownloadTask;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helper with no fields of its own besides constants; every method creates its own
 * FileCache and reads shared app state through JijiApp.app().
 */
public final class NotificationUtils {

    /**
     * Fixed request code for the chat content intent. Every chat intent has the same action and
     * component, so under FLAG_UPDATE_CURRENT a newer chat notification's extras replace those of
     * an older pending chat intent.
     */
    public static final int CHAT_REQUEST_CODE = 50;

    /**
     * Extra keys put on the slider service intents: PARAM_NOTIFICATION carries the push info
     * Bundle, and REQUEST_CODE carries the button action name that every service intent below
     * sets.
     */
    public static final String PARAM_NOTIFICATION = "notification";
    public static final String REQUEST_CODE = "request_code";

    /**
     * Looks the notification drawable up by name in the running package at run time. If resource
     * lookup throws, the error goes to Crashlytics and the compiled R.drawable.notification id is
     * used instead. getIdentifier returns 0 rather than throwing when the name is absent, so in
     * that case 0 is returned unchanged.
     */
    public static int getNotificationDrawableIdSafe(Context context) {
        int drawableId;
        try {
            drawableId = context.getResources().getIdentifier("notification", "drawable", context.getPackageName());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            drawableId = R.drawable.notification;
        }
        return drawableId;
    }

    /**
     * Same name-based lookup for any drawable name passed as id; the two-icons layout uses it to
     * set its placeholder images. On an exception the fallback is the notification icon, not the
     * drawable that was asked for.
     */
    public static int getRemoteDrawableIdSafe(Context context, String id) {
        int drawableId;
        try {
            drawableId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            drawableId = R.drawable.notification;
        }
        return drawableId;
    }

    /**
     * Resolves the ic_push drawable that serves as the header icon in the custom layouts; lookup
     * failures are only printed, not sent to Crashlytics.
     */
    static int getLauncherDrawableIdSafe(Context context) {
        int drawableId;
        try {
            drawableId = context.getResources().getIdentifier("ic_push", "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            drawableId = R.drawable.ic_push;
        }
        return drawableId;
    }

    /**
     * Repeats the ic_push lookup and decodes the result into a Bitmap, because
     * RemoteViews.setImageViewBitmap needs a bitmap rather than a resource id. It is called once
     * for each layout that shows the icon, so each call decodes the resource again.
     */
    private static Bitmap getLauncherDrawableBitmap(Context context) {
        int drawableId;
        try {
            drawableId = context.getResources().getIdentifier("ic_push", "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            drawableId = R.drawable.ic_push;
        }

        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * Builds a max-priority chat message notification for one room. Tapping it opens JijiActivity
     * with action CHAT_MESSAGE, the room serialised as JSON and the optional link. The text shown
     * depends on the last message's content type, and the avatar is fetched synchronously when the
     * room has one.
     */
    public static Notification createChatNotification(Context context, ChatRoom room, boolean sound, Uri link) {
        Intent intent = new Intent(context, JijiActivity.class);
        // Serialisation failures are swallowed so that the notification still shows; the intent
        // then keeps only the extras that were put before the exception.
        try {
            intent.setAction("CHAT_MESSAGE");
            intent.putExtra("chat", MessagesConverter.toJSON(room).toString());
            if (link != null)
                intent.putExtra("link", link.toString());
        } catch (Exception eIgnore) {
        }
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
        // brings an existing JijiActivity forward instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent be sent only once, and FLAG_UPDATE_CURRENT writes the new
        // extras into any live pending intent that has the same request code and action.
        PendingIntent pending = PendingIntent.getActivity(context,
                CHAT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
                );

        NotificationCompat.Builder notifCompBuilder =
                NotificationChannels.createNotificationBuilder(context, NotificationChannels.Channel.IMPORTANT_SOUND)
                        .setContentIntent(pending)
                    .setAutoCancel(true)
                .setSmallIcon(getNotificationDrawableIdSafe(context))
                .setPriority(Notification.PRIORITY_MAX).setVisibility(Notification.VISIBILITY_PUBLIC);

        // The custom message sound and the default vibration and lights apply only when
        // DateUtils.isDayTime() is true; otherwise the sound is cleared and the defaults are left
        // unset. On devices that use notification channels, the channel's own settings govern
        // sound instead of these builder calls.
        if (DateUtils.isDayTime()) {
            notifCompBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.jiji_new_message));
            notifCompBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            notifCompBuilder.setSound(null);
        }

        Bundle info = new Bundle();

        // Any loader exception is swallowed, so a broken avatar never stops the notification;
        // without a bitmap, no large icon is set.
        try {
            if (room.getUserAvatarUrl() != null && !room.getUserAvatarUrl().isEmpty()) {
                FileCache imageCache = new FileCache(context);
                Bitmap img = ImageLoader.getBitmapFromFileOrUrl(room.getUserAvatarUrl(), imageCache, 192);

                if (img != null) {
                    notifCompBuilder.setLargeIcon(img);
                    info.putString("img_url", room.getUserAvatarUrl());
                }
            }
        } catch (Exception ex) {
        }

        try {
            String title = room.getUserName();
            // Rooms without a user name fall back to the app title string.
            if (title == null) {
                title = context.getString(R.string.app_title);
            }

            notifCompBuilder.setContentTitle(title);
            info.putString("title", title);

            ChatMessageItem chatMsg = room.getLastMessage();
            if (chatMsg != null) {
                String text = null;

                // Content types are checked in order: audio, sticker, text, then images. For
                // example, a message with text and two images shows its text, while one with no
                // text and a single image shows Photo. The final else and the empty check below
                // make Photo the text for anything else, including an empty message string.
                if (chatMsg.hasAudio()) {
                    text = "Voice message";
                } else if (chatMsg.hasSticker()) {
                    text = "Sticker";
                } else if (chatMsg.hasMessage()) {
                    text = chatMsg.getMessage();
                } else if (chatMsg.hasImage()) {
                    // A message with exactly one image reads Photo, and any other count, for
                    // example three, reads Photos.
                    if (chatMsg.getImages().length() == 1) {
                        text = "Photo";
                    } else {
                        text = "Photos";
                    }
                } else {
                    text = "Photo";
                }

                if (text == null || text.isEmpty()) {
                    text = "Photo";
                }

                notifCompBuilder.setContentText(text);
                info.putString("text", text);
                info.putString("big_text", text);
            }

        } catch (Exception ex) {
        }

        try {
            String link_ = "jiji://content/profile-messages";
            info.putString("link", link_);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        return notifCompBuilder.build();
    }

    /**
     * Fills a caller-supplied builder with the renew prompt for one ad. The expanded custom view
     * asks whether the ad is done and has Yes and No buttons that go to JijiService, and the
     * collapsed view shows the title and subtitle. Returns a MY_ADS domain Notification for the
     * notification center, or null if creating it throws.
     */
    public static ng.jiji.bl_entities.notification.Notification createRenewNotificationCustom(Context context,
            final NotificationCompat.Builder notifCompBuilder, final AdItem ad) {

        // Tapping the body opens JijiActivity with action Renew_notification and the whole ad as
        // JSON. Request code 0 is also used by the recommended, CV, search and similar content
        // intents, but their actions differ, so Android keeps them as separate PendingIntents.
        Intent intent = new Intent("Renew_notification", null, context, JijiActivity.class);
        String sAd = Parsers.forAdItem().jsonify(ad).toString();
        intent.putExtra("ad", sAd);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifCompBuilder.setContentIntent(contentIntent);

        FileCache imageCache = new FileCache(context);
        Bitmap img = null;
        Bitmap defaultImage = null;

        String imgLink = ad.getImgUrl();
        // The ad image is loaded at screen width. When the URL is empty or the load fails,
        // R.drawable.default_no is decoded so that the image slot still gets a bitmap.
        if (imgLink != null && !imgLink.isEmpty()) {
            img = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
        }
        if (img == null) {
            int drawableId = R.drawable.default_no;
            defaultImage = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }

        // Default Yes label: the real-estate and other-category branches replace it, while the
        // jobs and CVs branches keep it.
        String ansYes = "Yes, I've found";
        String titleInner;
        String subtitleInner;
        // Title and subtitle come from remote config prefs with built-in fallbacks, and {title} in
        // either is replaced by the ad title; for example, the default subtitle for an ad titled
        // Sofa becomes Have you sold Sofa already?. The real-estate branch and the default branch
        // read the same two keys, so they differ only in their fallback subtitle and Yes label.
        switch (ad.getCategoryId()) {
            case 9:
                // real estate
                titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_title",
                "Jiji - Buy & Sell").replace("{title}", ad.getTitle());
                subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_subtitle",
                "Have you managed to sell/rent out your real estate already?").replace("{title}", ad.getTitle());
                ansYes = "Yes, I have";
                break;
            case 47:
                // Jobs
                titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_title_jobs",
                        "Jiji - Buy & Sell").replace("{title}", ad.getTitle());
                subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_subtitle_jobs",
                        "Have you found an applicant already?").replace("{title}", ad.getTitle());
                break;
            case 110:
                // CVs
                titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_title_cvs",
                        "Jiji - Buy & Sell").replace("{title}", ad.getTitle());
                subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_subtitle_cvs",
                        "Have you found a job already?").replace("{title}", ad.getTitle());
                break;
            default:
                // Other categories
                titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_title",
                        "Jiji - Buy & Sell").replace("{title}", ad.getTitle());
                subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_renew_subtitle",
                        "Have you sold {title} already?").replace("{title}", ad.getTitle());
                ansYes = "Yes, I've sold";
                break;
        }

        Bundle info = new Bundle();

        // Big content view
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout_renew);

        // The left button holds the positive answer and the right button the negative one; they
        // map to button indexes 4 and 5 below.
        contentViewBig.setTextViewText(R.id.left, ansYes);
        contentViewBig.setTextViewText(R.id.right, "No, I haven't");

        // Indexes 4 and 5 become actions ng.jiji.app.ACTION_BUTTON4 and ng.jiji.app.ACTION_BUTTON5
        // with request codes 110 and 111 (106 + index), which do not clash with the codes of the
        // other button families.
        contentViewBig.setOnClickPendingIntent(R.id.left, createRenewServiceIntent(context, 4, ad));
        contentViewBig.setOnClickPendingIntent(R.id.right, createRenewServiceIntent(context, 5, ad));

        contentViewBig.setImageViewBitmap(R.id.image, img == null ? defaultImage : img);
        contentViewBig.setTextViewText(R.id.adTitle, ad.getTitle());
        // Description, or attributes when there is none, and place/date are rendered as HTML so
        // that markup in them shows as formatted text.
        contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(ad.getDescriptionOrAttrs(true)));
        contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(ad.getPlaceDate()));

        // When an original price exists, the configured currency symbol is put in front of it;
        // otherwise the preformatted price text is used as-is. For example, an original price of
        // 5000 with the symbol $ shows $5000.
        String priceText = ad.getOriginalPrice();
        if (priceText != null && !priceText.isEmpty()) {
            priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
        } else {
            priceText = ad.getPriceText();
        }
        contentViewBig.setTextViewText(R.id.adPrice, priceText);

        contentViewBig.setTextViewText(R.id.title, titleInner);
        contentViewBig.setTextViewText(R.id.subtitle, subtitleInner);
        // The expanded view's header icon is always the ic_push bitmap, whatever the ad image is.
        contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

        notifCompBuilder.setCustomBigContentView(contentViewBig);

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
        contentViewSmall.setTextViewText(R.id.title, titleInner);
        contentViewSmall.setTextViewText(R.id.subtitle, subtitleInner);
        // smallImage is null only if decoding default_no also failed, so the launcher bitmap is a
        // last fallback for the collapsed icon.
        Bitmap smallImage = img == null ? defaultImage : img;
        if (smallImage != null)
            contentViewSmall.setImageViewBitmap(R.id.icon, smallImage);
        else
            contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

        // setContent sets the collapsed layout; together with setCustomBigContentView the
        // notification has custom views for both its collapsed and expanded states.
        notifCompBuilder.setContent(contentViewSmall);

        try {
            // notify extras:
            info.putString("title", titleInner);
            info.putString("text", subtitleInner);
            info.putString("big_text", subtitleInner);

            String imgUrl = ad.getImgUrl();
            if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.startsWith("/")) {
                info.putString("img_url", imgUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            info.putString("link", "jiji://content/profile-adverts");
            return new ng.jiji.bl_entities.notification.Notification(info,
                    ng.jiji.bl_entities.notification.Notification.Type.MY_ADS);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        return null;
    }

    /**
     * Builds per-button action names; for example, index 3 gives ng.jiji.app.ACTION_BUTTON3. The
     * helpers below use indexes 0 to 7.
     */
    private static String buttonAction(final int index) {
        return "ng.jiji.app.ACTION_BUTTON" + index;
    }

    /**
     * Turns each ad into its own JSON string, so the list can travel as an Intent string-array
     * extra.
     */
    private static String[] serializeAds(List<? extends AdItem> ads) {
        List<JSONObject> jsonAds = Parsers.forAdList().saveList(ads, new ArrayList<>());
        return Stream.of(jsonAds).map(JSONObject::toString).toArray(String[]::new);
    }

    /**
     * Service intent for the slider's left and right buttons. It carries the action name, the
     * original push info Bundle and the ads. Its request code is the action name's hash masked to
     * the low 8 bits, so it falls in 0..255.
     */
    private static PendingIntent createIntentForSliderButtonAction(Context context, String actionName, List<AdItem> ads, Bundle info) {
        Intent intent = new Intent(context.getApplicationContext(), JijiService.class);
        intent.putExtra(REQUEST_CODE, actionName);
        intent.putExtra(PARAM_NOTIFICATION, info);
        intent.putExtra("ads", serializeAds(ads));
        return PendingIntent.getService(
                context.getApplicationContext(), actionName.hashCode() & 255, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Recommended-ads buttons: indexes 0 and 1 give request codes 102 and 103. The extras carry
     * the ads, the found count and the recommendation id under key.
     */
    private static PendingIntent createRecommendedServiceIntent(Context context, final int index, List<AdItem> ads, int found, int id) {
        Intent intent = new Intent(context.getApplicationContext(), JijiService.class);
        intent.putExtra(REQUEST_CODE, buttonAction(index));
        intent.putExtra("ads", serializeAds(ads));
        intent.putExtra("key", id);
        intent.putExtra("found", found);
        return PendingIntent.getService(context.getApplicationContext(), 102 + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Renew buttons carry only the single ad as JSON, with no list or count.
     */
    private static PendingIntent createRenewServiceIntent(Context context, final int index, AdItem ad) {
        Intent intent = new Intent(context.getApplicationContext(), JijiService.class);
        intent.putExtra(REQUEST_CODE, buttonAction(index));
        intent.putExtra("ad", Parsers.forAdItem().jsonify(ad).toString());
        return PendingIntent.getService(context.getApplicationContext(), 106 + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Search buttons: indexes 2 and 3 give request codes 106 and 107, and search holds the search
     * request JSON string.
     */
    private static PendingIntent createSearchServiceIntent(Context context, final int index, List<AdItem> ads, int found, String search) {
        Intent intent = new Intent(context.getApplicationContext(), JijiService.class);
        intent.putExtra(REQUEST_CODE, buttonAction(index));
        intent.putExtra("ads", serializeAds(ads));
        intent.putExtra("search", search);
        intent.putExtra("found", found);
        return PendingIntent.getService(context.getApplicationContext(), 104 + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Similar-ads buttons: indexes 6 and 7 give request codes 114 and 115, and post_data holds the
     * content request JSON. contentRequest must be non-null, because its toString is called here.
     */
    private static PendingIntent createSimilarAdsServiceIntent(Context context, final int index, List<AdItem> ads, int found, JSONObject contentRequest) {
        Intent intent = new Intent(context.getApplicationContext(), JijiService.class);
        intent.putExtra(REQUEST_CODE, buttonAction(index));
        intent.putExtra("ads", serializeAds(ads));
        intent.putExtra("post_data", contentRequest.toString());
        intent.putExtra("found", found);
        return PendingIntent.getService(context.getApplicationContext(), 108 + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fills the builder with a recommended-ads view: the first ad whose image loads is shown with
     * two JSON-carrying service buttons, and the title and subtitle come from config with {count}
     * filled in. Returns a domain Notification that links to the recommendations deep link for
     * this id, or null if creating it fails. If no ad image loads, the builder gets only the
     * content intent from here.
     */
    public static ng.jiji.bl_entities.notification.Notification createRecommendedNotificationCustom(Context context,
            final NotificationCompat.Builder notifCompBuilder, List<AdItem> ads, int found, int id) {

        Intent intent = new Intent("Notification_recommended", null, context, JijiActivity.class);

        intent.putExtra("key", id);
        intent.putExtra("found", found);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifCompBuilder.setContentIntent(contentIntent);

        FileCache imageCache = new FileCache(context);

        // Downloads up to six ad images into the cache first, so the loader calls below can read
        // them from disk.
        precacheImagesForNotification(ads, imageCache);

        String sCount;
        // The displayed count is capped: 25 found shows as 20+, and 7 found shows as 7.
        if (found >= 20)
            sCount = "20+";
        else
            sCount = "" + found;
        String titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_recom_title",
                "Jiji - Buy & Sell").replace("{count}", sCount);
        String subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_recom_subtitle",
                "Check {count} New Ads you might like").replace("{count}", sCount);

        Bitmap img = null;
        String imgLink = null;
        AdItem adData = null;

        Bundle info = new Bundle();

        // take the first ad whose image can be loaded
        for (AdItem ad : ads) {
            imgLink = ad.getImgUrl();

            if (imgLink != null && !imgLink.isEmpty()) {
                img = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
            } else {
                continue;
            }
            if (img == null) {
                continue;
            }

            adData = ad;
            break;
        }

        if (adData != null) {
            // Big content view
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout);

            contentViewBig.setOnClickPendingIntent(R.id.left, createRecommendedServiceIntent(context, 0, ads, found, id));
            contentViewBig.setOnClickPendingIntent(R.id.right, createRecommendedServiceIntent(context, 1, ads, found, id));

            contentViewBig.setImageViewBitmap(R.id.image, img);
            contentViewBig.setTextViewText(R.id.adTitle, adData.getTitle());
            contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(adData.getDescriptionOrAttrs(true)));
            contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(adData.getPlaceDate()));

            String priceText = adData.getOriginalPrice();
            if (priceText != null && !priceText.isEmpty()) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            } else {
                priceText = adData.getPriceText();
            }
            contentViewBig.setTextViewText(R.id.adPrice, priceText);

            contentViewBig.setTextViewText(R.id.title, titleInner);
            contentViewBig.setTextViewText(R.id.subtitle, subtitleInner);
            contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

            notifCompBuilder.setCustomBigContentView(contentViewBig);

            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
            contentViewSmall.setTextViewText(R.id.title, titleInner);
            contentViewSmall.setTextViewText(R.id.subtitle, subtitleInner);
            // A second, smaller decode is made for the collapsed icon at 50 dp in pixels, for
            // example 150 px at density 3.0. If it fails, the ic_push bitmap is used instead.
            Bitmap imgSmall = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, (int) (50 * context.getResources().getDisplayMetrics().density));
            if (imgSmall != null)
                contentViewSmall.setImageViewBitmap(R.id.icon, imgSmall);
            else
                contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            notifCompBuilder.setContent(contentViewSmall);
        }

        // When no ad had a displayable image, the first ad still supplies the image URL. An empty
        // list makes get(0) throw, which is caught and leaves the bundle without title or text.
        try {
            if (adData == null) {
                adData = ads.get(0);
            }
            // notify extras:
            info.putString("title", titleInner);
            info.putString("text", subtitleInner);
            info.putString("big_text", subtitleInner);

            String imgUrl = adData.getImgUrl();
            if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.startsWith("/")) {
                info.putString("img_url", imgUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The link is the recommendations deep link followed by the id; for example, id 42 ends in
        // recommendations/42.
        try {
            String link_ = "jiji://content/recommendations/" + id;
            info.putString("link", link_);
            return new ng.jiji.bl_entities.notification.Notification(info);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the notification shown when a CV owner has viewed the user's phone number. The
     * two-icon layouts show the ad image and the viewer's avatar, with the subtitle Start Chat.
     * Returns a domain Notification whose link opens messages with that user about that ad, or
     * null when the link could not be built.
     */
    public static ng.jiji.bl_entities.notification.Notification createCvToMyAdsNotificationCustom(Context context,
            final NotificationCompat.Builder notifCompBuilder, List<AdContactViewItem> ads, int found) {
        FileCache imageCache = new FileCache(context);
        // Only entries that have both an ad image and an avatar URL are precached, and unlike
        // precacheImagesForNotification there is no cap of six.
        precacheImagesForCvToMyAdsNotification(ads, imageCache);

        String cvUserName = null;

        // The first non-empty CV user name goes into the title; if there is none, the title reads
        // User viewed your phone number!.
        for (AdContactViewItem ad : ads) {
            String name = ad.getCvUserName();
            if (name == null || name.isEmpty()) {
                continue;
            }
            cvUserName = name;
            break;
        }

        String titleInner = String.format("%s viewed your phone number!",
                cvUserName == null ? "User" : cvUserName);

        Bitmap img = null;
        Bitmap avatar = null;
        String imgLink = null;
        AdContactViewItem adData = null;

        Bundle info = new Bundle();

        // Picks the first entry whose ad image loads. Its avatar is loaded too but may be null, in
        // which case the profile drawable is shown. avatar is reset for each entry, so a previous
        // entry's avatar is never paired with the chosen ad.
        for (AdContactViewItem ad : ads) {
            imgLink = ad.getImgUrl();
            String avatarLink = ad.getCvUserAvatarUrl();

            if (imgLink != null && !imgLink.isEmpty()) {
                avatar = null;
                if (avatarLink != null && !avatarLink.isEmpty()) {
                    avatar = ImageLoader.getBitmapFromFileOrUrl(avatarLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
                }
                img = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
            } else {
                continue;
            }
            if (img == null) {
                continue;
            }

            adData = ad;
            break;
        }

        if (adData != null) {
            // Big content view
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout_advert_two_icons);

            contentViewBig.setImageViewBitmap(R.id.image, img);
            if (avatar != null)
                contentViewBig.setImageViewBitmap(R.id.icon_right, avatar);
            else
                contentViewBig.setImageViewResource(R.id.icon_right, R.drawable.profile);
            contentViewBig.setTextViewText(R.id.adTitle, adData.getTitle());
            contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(adData.getDescriptionOrAttrs(true)));
            contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(adData.getPlaceDate()));

            String priceText = adData.getOriginalPrice();
            if (priceText != null && !priceText.isEmpty()) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            } else {
                priceText = adData.getPriceText();
            }
            contentViewBig.setTextViewText(R.id.adPrice, priceText);

            contentViewBig.setTextViewText(R.id.title, titleInner);
            contentViewBig.setTextViewText(R.id.subtitle, "Start Chat");
            contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            notifCompBuilder.setCustomBigContentView(contentViewBig);

            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout_two_icons);
            contentViewSmall.setTextViewText(R.id.title, titleInner);
            contentViewSmall.setTextViewText(R.id.subtitle, "Start Chat");
            Bitmap imgSmall = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, (int) (50 * context.getResources().getDisplayMetrics().density));
            if (imgSmall != null)
                contentViewSmall.setImageViewBitmap(R.id.icon, imgSmall);
            else
                contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            if (avatar != null)
                contentViewSmall.setImageViewBitmap(R.id.icon_right, avatar);
            else
                contentViewSmall.setImageViewResource(R.id.icon_right, R.drawable.profile);
            notifCompBuilder.setContent(contentViewSmall);
        }

        // link_ stays null if building it throws, which happens when ads is empty or adData is
        // still null. The method then returns null, after setting a content intent that has no
        // link.
        String link_ = null;

        try {
            if (adData == null) {
                adData = ads.get(0);
            }
            // notify extras:
            info.putString("title", titleInner);
            info.putString("text", "Start Chat");
            info.putString("big_text", "Start Chat");

            String imgUrl = adData.getImgUrl();
            if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.startsWith("/")) {
                info.putString("img_url", imgUrl);
            }

            // The avatar URL is stored under the same rule as the image URL: non-empty and not
            // starting with a slash.
            String cvUserAvatarUrl = adData.getCvUserAvatarUrl();
            if (cvUserAvatarUrl != null && !cvUserAvatarUrl.isEmpty() && !cvUserAvatarUrl.startsWith("/")) {
                info.putString("cv_user_avatar_url", cvUserAvatarUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The link format is profile-messages-<cvUserId>-<adId>; for example, user 7 and ad 99
            // give content/profile-messages-7-99.
            link_ = String.format("jiji://content/profile-messages-%s-%s",
                    String.valueOf(adData.getCvUserId()), String.valueOf(adData.getId()));
            info.putString("link", link_);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        // The content intent is built last because it needs link_.
        Intent intent = new Intent("CV_to_my_ads", null, context, JijiActivity.class);

        intent.putExtra("found", found);
        intent.putExtra("link", link_);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifCompBuilder.setContentIntent(contentIntent);

        return link_ == null ? null : new ng.jiji.bl_entities.notification.Notification(info);
    }

    /**
     * Applies the slider custom views for a push whose fields are in info. Title and text come
     * from fixed strings or profile templates, the first ad with a loadable image fills the
     * expanded view, and the left and right buttons go to JijiService. When no image loads it
     * leaves the custom views unset and returns false, and createSliderNotificationForExtra then
     * drops the notification.
     */
    public static boolean setNotificationStyleSlider(Context context,
            NotificationCompat.Builder notifCompBuilder, List<AdItem> ads, Bundle info) {
        FileCache imageCache = new FileCache(context);

        precacheImagesForNotification(ads, imageCache);

        String titleInner = null;
        String subtitleInner = null;

        Bitmap img = null;
        String imgLink = null;
        AdItem adData = null;

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        // templateOrFixedString receives the profile, the fixed value and the template value. The
        // fixed title and text default to null when info lacks them.
        titleInner = ProfileManager.templateOrFixedString(profile,
                info.getString("title", null), info.getString("template_title"));

        subtitleInner = ProfileManager.templateOrFixedString(profile,
                info.getString("text", null), info.getString("template_text"));

        for (AdItem ad : ads) {
            imgLink = ad.getImgUrl();

            if (imgLink != null && !imgLink.isEmpty()) {
                Bitmap bitmap = null;
                // Loader exceptions are swallowed for each ad, so one bad image only moves the
                // search on to the next ad.
                try {
                    bitmap = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
                } catch (Exception eIgnore) {
                }
                img = bitmap;
            } else {
                continue;
            }
            if (img == null) {
                continue;
            }

            adData = ad;
            break;
        }

        // img is non-null only when the loop stopped on an ad, so adData is set inside both
        // blocks.
        if (img != null) {
            // Big content view
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout);

            // Both buttons carry the full ad list and the push info, and they are told apart only
            // by their action names.
            contentViewBig.setOnClickPendingIntent(R.id.left, createIntentForSliderButtonAction(context, "ng.jiji.app.ACTION_LEFT", ads, info));
            contentViewBig.setOnClickPendingIntent(R.id.right, createIntentForSliderButtonAction(context, "ng.jiji.app.ACTION_RIGHT", ads, info));

            contentViewBig.setImageViewBitmap(R.id.image, img);
            contentViewBig.setTextViewText(R.id.adTitle, adData.getTitle());
            contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(adData.getDescriptionOrAttrs(true)));
            contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(adData.getPlaceDate()));

            String priceText = adData.getOriginalPrice();
            if (priceText != null && !priceText.isEmpty()) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            } else {
                priceText = adData.getPriceText();
            }
            contentViewBig.setTextViewText(R.id.adPrice, priceText);

            contentViewBig.setTextViewText(R.id.title, titleInner);
            contentViewBig.setTextViewText(R.id.subtitle, subtitleInner);

            contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

            notifCompBuilder.setCustomBigContentView(contentViewBig);
        }

        if (img != null) {
            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
            contentViewSmall.setTextViewText(R.id.title, titleInner);
            contentViewSmall.setTextViewText(R.id.subtitle, subtitleInner);
            // The collapsed icon is loaded at 50 dp from the same cached URL as the expanded
            // image.
            Bitmap imgSmall = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, (int) (50 * context.getResources().getDisplayMetrics().density));
            if (imgSmall != null)
                contentViewSmall.setImageViewBitmap(R.id.icon, imgSmall);
            else
                contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            notifCompBuilder.setContent(contentViewSmall);
        }

        // True means both custom views were set.
        return img != null;
    }

    /**
     * Search-results variant: the same layout flow as the recommended notification, with {count}
     * in config strings and buttons 2 and 3. id is a search request JSON string; it is parsed
     * again at the end to build the deep link, and a parse failure makes the method return null.
     */
    public static ng.jiji.bl_entities.notification.Notification createSearchResultsNotificationCustom(Context context,
            final NotificationCompat.Builder notifCompBuilder, List<AdItem> ads, int found, String id) {

        Intent intent = new Intent("Notification_search", null, context, JijiActivity.class);

        intent.putExtra("search", id);
        intent.putExtra("found", found);
        // Unlike the other content intents, this one is FLAG_IMMUTABLE, so the sender cannot fill
        // in or change its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notifCompBuilder.setContentIntent(contentIntent);

        FileCache imageCache = new FileCache(context);
        precacheImagesForNotification(ads, imageCache);

        String sCount;
        if (found >= 20)
            sCount = "20+";
        else
            sCount = "" + found;
        // With found at 30, both config strings get 20+ in place of {count}.
        String titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_search_title",
                "Jiji - Buy & Sell").replace("{count}", sCount);
        String subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_search_subtitle",
                "See {count} new ads based on your search request").replace("{count}", sCount);

        Bitmap img = null;
        String imgLink = null;
        AdItem adData = null;
        for (AdItem ad : ads) {
            imgLink = ad.getImgUrl();

            if (imgLink != null && !imgLink.isEmpty()) {
                Bitmap bmp = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);

                img = bmp;
            } else {
                continue;
            }
            if (img == null) {
                continue;
            }

            adData = ad;
            break;
        }

        Bundle info = new Bundle();

        if (adData != null) {
            // Big content view
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout);

            contentViewBig.setOnClickPendingIntent(R.id.left, createSearchServiceIntent(context, 2, ads, found, id));
            contentViewBig.setOnClickPendingIntent(R.id.right, createSearchServiceIntent(context, 3, ads, found, id));

            contentViewBig.setImageViewBitmap(R.id.image, img);
            contentViewBig.setTextViewText(R.id.adTitle, adData.getTitle());
            contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(adData.getDescriptionOrAttrs(true)));
            contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(adData.getPlaceDate()));

            String priceText = adData.getOriginalPrice();
            if (priceText != null && !priceText.isEmpty()) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            } else {
                priceText = adData.getPriceText();
            }
            contentViewBig.setTextViewText(R.id.adPrice, priceText);

            contentViewBig.setTextViewText(R.id.title, titleInner);
            contentViewBig.setTextViewText(R.id.subtitle, subtitleInner);
            contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

            notifCompBuilder.setCustomBigContentView(contentViewBig);

            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
            contentViewSmall.setTextViewText(R.id.title, titleInner);
            contentViewSmall.setTextViewText(R.id.subtitle, subtitleInner);
            Bitmap imgSmall = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, (int) (50 * context.getResources().getDisplayMetrics().density));
            if (imgSmall != null)
                contentViewSmall.setImageViewBitmap(R.id.icon, imgSmall);
            else
                contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            notifCompBuilder.setContent(contentViewSmall);
        }

        try {
            // If no image loaded, the first ad supplies the image URL; an empty list throws here
            // and leaves the bundle without text.
            if (adData == null) {
                adData = ads.get(0);
            }
            // notify extras:
            info.putString("title", titleInner);
            info.putString("text", subtitleInner);
            info.putString("big_text", subtitleInner);

            String imgUrl = adData.getImgUrl();
            if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.startsWith("/")) {
                info.putString("img_url", imgUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Parsing id into a SearchRequest both checks it and yields the request the deep link
            // is built from. Invalid JSON or a request that cannot be converted drops the
            // notification by returning null.
            SearchRequestConverter converter = new SearchRequestConverter();
            SearchRequest okRequest = converter.fromJSON(new JSONObject(id)); // validate request is OK!
            String link_ = converter.createDeepLink(okRequest);
            info.putString("link", link_);
            return new ng.jiji.bl_entities.notification.Notification(info);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        return null;
    }

    /**
     * Downloads ad images into the cache until six downloads succeed; ads without an image URL or
     * with a failed download do not count. For example, with eight ads where only the second
     * fails, it stops after the seventh ad with a count of 6.
     */
    private static int precacheImagesForNotification(List<AdItem> ads, FileCache imageCache) {
        int count = 0;
        for (AdItem ad : ads) {
            String imgLink = ad.getImgUrl();
            // The && short-circuit makes precacheImage run only for non-empty URLs.
            boolean ok = imgLink != null && !imgLink.isEmpty()
                    && precacheImage(imgLink, imageCache);
            if (ok) {
                count++;
                if (count == 6) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Counts images, not entries: an entry whose two downloads both succeed adds 2.
     */
    private static int precacheImagesForCvToMyAdsNotification(List<AdContactViewItem> ads, FileCache imageCache) {
        int count = 0;
        for (AdContactViewItem ad : ads) {
            String imgLink = ad.getImgUrl();
            String avatarLink = ad.getCvUserAvatarUrl();
            boolean ok = imgLink != null && !imgLink.isEmpty()
                    && avatarLink != null && !avatarLink.isEmpty();
            if (ok) {
                if (precacheImage(imgLink, imageCache)) {
                    count++;
                }
                if (precacheImage(avatarLink, imageCache)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Similar-ads variant: buttons 6 and 7, config keys push_similar_title and
     * push_similar_subtitle, and a domain Notification with action dynamic_list. Its content
     * describes a POST to the similar-recommended-ads link with contentRequest as the body, which
     * openNotification later passes to makeDynamicAdvertList.
     */
    public static ng.jiji.bl_entities.notification.Notification createSimilarsNotificationCustom(Context context,
            final NotificationCompat.Builder notifCompBuilder, List<AdItem> ads, int found, JSONObject contentRequest) {

        Intent intent = new Intent("Notification_similar", null, context, JijiActivity.class);

        intent.putExtra("post_data", contentRequest.toString());
        intent.putExtra("found", found);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifCompBuilder.setContentIntent(contentIntent);

        FileCache imageCache = new FileCache(context);
        precacheImagesForNotification(ads, imageCache);

        String sCount;
        if (found >= 20)
            sCount = "20+";
        else
            sCount = "" + found;
        String titleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_similar_title",
                "Jiji - Buy & Sell").replace("{count}", sCount);
        String subtitleInner = JijiApp.app().getConfigProvider().getPrefs().getString("push_similar_subtitle",
                "\u0421heck {count} ads similar to the ones you were looking for").replace("{count}", sCount);

        Bitmap img = null;
        String imgLink = null;
        AdItem adData = null;
        for (AdItem ad : ads) {
            imgLink = ad.getImgUrl();

            if (imgLink != null && !imgLink.isEmpty()) {
                Bitmap bmp = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);

                img = bmp;
            } else {
                continue;
            }
            if (img == null) {
                continue;
            }

            adData = ad;
            break;
        }

        Bundle info = new Bundle();

        if (adData != null) {
            // Big content view
            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout);

            contentViewBig.setOnClickPendingIntent(R.id.left, createSimilarAdsServiceIntent(context, 6, ads, found, contentRequest));
            contentViewBig.setOnClickPendingIntent(R.id.right, createSimilarAdsServiceIntent(context, 7, ads, found, contentRequest));

            contentViewBig.setImageViewBitmap(R.id.image, img);
            contentViewBig.setTextViewText(R.id.adTitle, adData.getTitle());
            contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(adData.getDescriptionOrAttrs(true)));
            contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(adData.getPlaceDate()));

            String priceText = adData.getOriginalPrice();
            if (priceText != null && !priceText.isEmpty()) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            } else {
                priceText = adData.getPriceText();
            }
            contentViewBig.setTextViewText(R.id.adPrice, priceText);

            contentViewBig.setTextViewText(R.id.title, titleInner);
            contentViewBig.setTextViewText(R.id.subtitle, subtitleInner);
            contentViewBig.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));

            notifCompBuilder.setCustomBigContentView(contentViewBig);

            RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
            contentViewSmall.setTextViewText(R.id.title, titleInner);
            contentViewSmall.setTextViewText(R.id.subtitle, subtitleInner);
            Bitmap imgSmall = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, (int) (50 * context.getResources().getDisplayMetrics().density));
            if (imgSmall != null)
                contentViewSmall.setImageViewBitmap(R.id.icon, imgSmall);
            else
                contentViewSmall.setImageViewBitmap(R.id.icon, getLauncherDrawableBitmap(context));
            notifCompBuilder.setContent(contentViewSmall);
        }

        try {
            // An empty list throws on get(0); the exception is caught, and the content part below
            // still runs.
            if (adData == null) {
                adData = ads.get(0);
            }
            // notify extras:
            info.putString("title", titleInner);
            info.putString("text", subtitleInner);
            info.putString("big_text", subtitleInner);

            String imgUrl = adData.getImgUrl();
            if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.startsWith("/")) {
                info.putString("img_url", imgUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            info.putString("action", "dynamic_list");
            // content holds data, method, link and title keys. When the notification is opened
            // without the open_link action, openNotification passes this object to
            // RequestBuilder.makeDynamicAdvertList.
            JSONObject userContent = new JSONObject();
            userContent.put("data", contentRequest);
            userContent.put("method", "POST");
            userContent.put("link", DeepLink.SIMILAR_RECOMMENDED_ADS_LINK());
            userContent.put("title", "Ads you may be interested in");
            info.putString("content", userContent.toString());
            String link = "jiji://content/dynamic_list";
            info.putString("link", link);
            return new ng.jiji.bl_entities.notification.Notification(info);
        } catch (Exception eIgnore3) {
            eIgnore3.printStackTrace();
            return null;
        }
    }

    private static JSONObject getFirstAdvertFromContentRequest(JSONObject contentRequest) throws Exception {
        JSONResponse response = JijiApp.app().getApi().getCustomAds(contentRequest);
        return response.data.getJSONArray("results").getJSONObject(0);
    }

    /**
     * Builds a non-silent, HIGH-priority notification for one ad with custom layouts. The expanded
     * view shows the ad image, price and seller avatar, and the collapsed view shows a fixed
     * tagline, subSub and the ad image. In the expanded view, title and text replace sub and
     * subSub when they are non-null.
     */
    public static NotificationCompat.Builder createCustomAdvertNotification(Context context,
            AdItem ad, String sub, String subSub,
            String title, String text) {
        NotificationCompat.Builder notifCompBuilder = createEmptyNotification(context, false,
                ng.jiji.bl_entities.notification.Notification.Priority.HIGH);

        FileCache imageCache = new FileCache(context);

        String imgLink = ad.getImgUrl();

        Bitmap img = null;
        Bitmap defaultImage = null;

        // The ad image falls back to the decoded default_no drawable when the URL is empty or the
        // load fails.
        if (imgLink != null && !imgLink.isEmpty()) {
            img = ImageLoader.getBitmapFromFileOrUrl(imgLink, imageCache, context.getResources().getDisplayMetrics().widthPixels);
        }
        if (img == null) {
            int drawableId = R.drawable.default_no;
            defaultImage = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }

        Bitmap icon = null;

        String userAvatarUrl = ad.getUserAvatarUrl();
        if (userAvatarUrl != null && !userAvatarUrl.isEmpty()) {
            // The avatar is loaded at the profile_avatar_size dimension rather than at screen
            // width, and the profile drawable is decoded when it is missing.
            icon = ImageLoader.getBitmapFromFileOrUrl(userAvatarUrl, imageCache,
                    context.getResources().getDimensionPixelSize(R.dimen.profile_avatar_size));
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);
        }

        // Big content view
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.push_layout_advert);

        contentViewBig.setImageViewBitmap(R.id.image, img == null ? defaultImage : img);
        contentViewBig.setTextViewText(R.id.adTitle, ad.getTitle());
        contentViewBig.setTextViewText(R.id.adDescription, TextUtils.html(ad.getDescriptionOrAttrs(true)));
        contentViewBig.setTextViewText(R.id.adPlaceDate, TextUtils.html(ad.getPlaceDate()));

        String priceText = ad.getOriginalPrice();
        if (priceText != null && !priceText.isEmpty()) {
            priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
        } else {
            priceText = ad.getPriceText();
        }
        contentViewBig.setTextViewText(R.id.adPrice, priceText);

        // For example, a null title with sub set to Deals shows Deals as the expanded title.
        contentViewBig.setTextViewText(R.id.title, title != null ? title : sub);
        contentViewBig.setTextViewText(R.id.subtitle, text != null ? text : subSub);
        contentViewBig.setImageViewBitmap(R.id.icon, icon);
        notifCompBuilder.setCustomBigContentView(contentViewBig);

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout);
        // The collapsed title is a fixed string, and its subtitle always uses subSub, even when
        // text is given.
        contentViewSmall.setTextViewText(R.id.title, "Jiji. Sell faster, buy smarter!");
        contentViewSmall.setTextViewText(R.id.subtitle, subSub);
        contentViewSmall.setImageViewBitmap(R.id.icon, img != null ? img : defaultImage);
        notifCompBuilder.setContent(contentViewSmall);

        return notifCompBuilder;
    }

    /**
     * Reads notification_priority from push data case-insensitively by upper-casing it, so max
     * becomes MAX. A missing key, a null value or an unknown name all yield HIGH, the last two
     * through the catch.
     */
    private static ng.jiji.bl_entities.notification.Notification.Priority getNotificationPriority(Map<String, String> data) {
        if (data != null && data.containsKey("notification_priority")) {
            try {
                String priority = data.get("notification_priority").toUpperCase();
                return ng.jiji.bl_entities.notification.Notification.Priority.valueOf(priority);
            }catch (Exception e) {
                return ng.jiji.bl_entities.notification.Notification.Priority.HIGH;
            }
        }
        return ng.jiji.bl_entities.notification.Notification.Priority.HIGH;
    }

    /**
     * Builds a standard notification for a push about a single advert. It fetches the first ad
     * with an image from the API using the push's preview_content or content, writes that ad's id
     * back into content, and shows a big picture or big text. Returns null when no ad is found, so
     * such a push is not shown. It makes a blocking API call and downloads an image.
     */
    static NotificationCompat.Builder createAdvertNotificationForExtra(Context context,
            ng.jiji.bl_entities.notification.Notification notification,
            Map<String, String> data) {

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        String sTitle = ProfileManager.templateOrFixedString(profile,
                data.get("title"), data.get("template_title"));
        String sText = ProfileManager.templateOrFixedString(profile,
                data.get("text"), data.get("template_text"));
        FileCache imageCache = new FileCache(context);

        NotificationCompat.Builder notifCompBuilder = createEmptyNotification(context, false, getNotificationPriority(data));
        // The large icon is the ic_push bitmap; the small icon comes from createEmptyNotification.
        notifCompBuilder.setContentTitle(sTitle).setContentText(sText)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLauncherDrawableIdSafe(context)));

        String bigImgUrl = data.get("big_img_url");
        AdItem adItem = null;

        try {
            JSONObject jsonData = JSON.optParse(data.get("content"));
            JSONObject previewContent = JSON.optParse(data.get("preview_content"));

            // preview_content is used for the API query when present, but advert_id is always
            // written into content, so the stored notification remembers which advert was
            // previewed. If content is missing, jsonData is null and the put throws after adItem
            // is set, so the notification is still built, but without the id update or the image
            // fallback.
            JSONObject content = previewContent == null ? jsonData : previewContent;

            adItem = getFirstAdvertForNotification(content);

            jsonData.put("advert_id", adItem.getId());
            notification.info.putString("content", jsonData.toString());
            data.put("content", jsonData.toString());
            // Saves the updated info, so the notification center copy carries the advert id; data
            // is updated too, so later readers of the same map see it.
            NotificationCenter.updateNotification(context, notification);

            // A push-supplied big_img_url takes precedence over the ad's own image.
            if (bigImgUrl == null || bigImgUrl.isEmpty()) {
                bigImgUrl = adItem.getImgUrl();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A push whose advert cannot be fetched shows nothing.
        if (adItem == null) {
            // do not show this notification!
            return null;
        }

        // big_title and big_text change only the texts used by the expanded style; the content
        // title and text set above stay as they are.
        if (data.containsKey("big_title")) {
            sTitle = ProfileManager.templateOrFixedString(profile,
                    data.get("big_title"), data.get("template_big_title"));
        }

        if (data.containsKey("big_text")) {
            sText = ProfileManager.templateOrFixedString(profile,
                    data.get("big_text"), data.get("template_big_text"));
        }

        NotificationCompat.Style style = null;

        if (bigImgUrl != null) {
            try {
                Bitmap img = ImageLoader.getBitmapFromFileOrUrl(bigImgUrl, imageCache,
                        context.getResources().getDisplayMetrics().widthPixels);

                if (img != null) {
                    NotificationCompat.BigPictureStyle bigStyleInner = new NotificationCompat.BigPictureStyle()
                            .setSummaryText(sText)
                            .setBigContentTitle(sTitle);
                    bigStyleInner.bigPicture(img);
                    style = bigStyleInner;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Without a loaded picture, BigTextStyle is used so that long text can still expand.
            notifCompBuilder.setStyle(style != null ? style : new NotificationCompat.BigTextStyle()
                    .bigText(sText)
                    .setBigContentTitle(sTitle));
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }

        FcmListenerService.handleNotificationDismiss(context, notifCompBuilder);
        return notifCompBuilder;
    }

    /**
     * Generic push notification built from data: texts resolved through templates, the DEFAULT
     * channel and high priority, with an optional big picture from big_img_url. Unlike the advert
     * variant, big_title and big_text are used as-is rather than resolved through templates.
     */
    static NotificationCompat.Builder createNotificationForExtra(Context context,
            Map<String, String> data, FileCache imageCache) {

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        String sTitle = ProfileManager.templateOrFixedString(profile,
                data.get("title"), data.get("template_title"));
        String sText = ProfileManager.templateOrFixedString(profile,
                data.get("text"), data.get("template_text"));

        NotificationCompat.Builder notifCompBuilder =
                NotificationChannels.createNotificationBuilder(context, NotificationChannels.Channel.DEFAULT)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(getNotificationDrawableIdSafe(context))
                        .setContentTitle(sTitle)
                        .setContentText(sText)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH);

        // Sound, vibration and light defaults apply only when DateUtils.isDayTime() is true.
        if (DateUtils.isDayTime())
            notifCompBuilder.setDefaults(Notification.DEFAULT_ALL);

        if (data.containsKey("big_title"))
            sTitle = data.get("big_title");

        if (data.containsKey("big_text"))
            sText = data.get("big_text");

        NotificationCompat.Style style = null;

        try {
            if (data.containsKey("big_img_url")) {
                String sImg = data.get("big_img_url");

                // The picture is loaded with a size argument of 500 rather than the screen width;
                // a null result leaves the style unset.
                Bitmap img = ImageLoader.getBitmapFromFileOrUrl(sImg, imageCache, 500);

                if (img != null) {
                    NotificationCompat.BigPictureStyle bigStyleInner = new NotificationCompat.BigPictureStyle()
                            .setSummaryText(sText)
                            .setBigContentTitle(sTitle);
                    bigStyleInner.bigPicture(img);
                    style = bigStyleInner;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Style choice: the picture if it loaded; otherwise BigTextStyle only when the title
            // is longer than 30 characters; otherwise null, which keeps the plain collapsed
            // notification. For example, a 25-character title with no image gets no expanded
            // style.
            notifCompBuilder.setStyle(style != null ? style :
                    sTitle != null && sTitle.length() > 30 ? new NotificationCompat.BigTextStyle()
                            .bigText(sText)
                            .setBigContentTitle(sTitle) : null);
        } catch (Exception eIgnore) {
            eIgnore.printStackTrace();
        }
        FcmListenerService.handleNotificationDismiss(context, notifCompBuilder);
        return notifCompBuilder;
    }

    /**
     * Base builder for the other factories. silent picks the SILENT channel and clears the
     * defaults; MAX maps to PRIORITY_MAX and every other priority to PRIORITY_HIGH.
     */
    public static NotificationCompat.Builder createEmptyNotification(Context context, boolean silent,
            ng.jiji.bl_entities.notification.Notification.Priority priority) {
        NotificationCompat.Builder notifCompBuilder =
                NotificationChannels.createNotificationBuilder(context,
                        silent ? NotificationChannels.Channel.SILENT : NotificationChannels.Channel.DEFAULT)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(getNotificationDrawableIdSafe(context))
                        .setAutoCancel(true)
                        .setPriority(
                                priority == ng.jiji.bl_entities.notification.Notification.Priority.MAX
                                        ? Notification.PRIORITY_MAX
                                        : Notification.PRIORITY_HIGH
                        );

        // Defaults apply only when the notification is not silent and it is day time;
        // setDefaults(0) clears them explicitly in every other case.
        if (!silent && DateUtils.isDayTime()) {
            notifCompBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else {
            notifCompBuilder.setDefaults(0);
        }
        return notifCompBuilder;
    }

    /**
     * Copies every entry into a string extra; null values are stored as null strings.
     */
    private static Bundle bundleFromMap(Map<String, String> data) {
        Bundle result = new Bundle();

        Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            result.putString(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Reverse of bundleFromMap for string extras. Bundle.getString returns null for a key that
     * holds a non-string value, so such keys map to null instead of being skipped.
     */
    public static Map<String, String> mapFromBundle(Bundle extras) {
        Map<String, String> data = new HashMap<>();

        for (String key : extras.keySet()) {
            try {
                data.put(key, extras.getString(key));
            } catch (Exception eIgnore) {
                eIgnore.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Slider push: loads up to six ads with images from preview_content, or else from content,
     * then applies setNotificationStyleSlider with the push data as a Bundle. Returns null when no
     * ads come back or none of their images load.
     */
    static NotificationCompat.Builder createSliderNotificationForExtra(Context context, Map<String, String> data) {
        NotificationCompat.Builder notifCompBuilder = createEmptyNotification(context, false, getNotificationPriority(data));

        // JSON.optParse yields null for absent or unparsable preview content, which triggers the
        // fallback to content.
        JSONObject jsonData = JSON.optParse(data.get("preview_content"));
        if (jsonData == null) {
            jsonData = JSON.optParse(data.get("content"));
        }

        List<AdItem> adItems = getAdvertListForNotification(jsonData, 6);
        if (adItems == null || adItems.size() == 0) {
            // this notification is useless
            return null;
        }

        // The full push data travels as a Bundle into the slider button intents, so the service
        // receives the original push fields.
        Bundle bundle = bundleFromMap(data);

        if (!setNotificationStyleSlider(context, notifCompBuilder, adItems, bundle)) {
            // this notification is useless
            return null;
        }
        return notifCompBuilder;
    }

    /**
     * Asks for at most one ad with an image and returns null when there is none; the list from
     * getAdvertListForNotification is never null here.
     */
    private static AdItem getFirstAdvertForNotification(JSONObject jsonData) {
        List<AdItem> adItems = getAdvertListForNotification(jsonData, 1);
        return adItems.isEmpty() ? null : adItems.get(0);
    }

    /**
     * Blocking API call: it parses results, keeps only ads with an image URL, truncates the list
     * to limit, and post-processes it with the response's X-Listing-ID. A non-200 status, null
     * data or an exception before parsing gives an empty list.
     */
    private static List<AdItem> getAdvertListForNotification(JSONObject jsonData, int limit) {
        List<AdItem> adItems = new ArrayList<>();
        try {
            JSONResponse response = JijiApp.app().getApi().getCustomAds(jsonData);
            if (response != null && response.statusCode == 200 && response.data != null) {
                JSONObject resp = response.data;
                JSONArray jsonItems = resp.getJSONArray("results");
                Parsers.forAdList().parseList(jsonItems, adItems);

                // Filtering happens before the limit, so with limit 1 and ads [no image, image,
                // image], the second ad is returned.
                List<AdItem> _items = Stream.of(adItems).filter(AdItem::hasImgUrl).limit(limit).toList();

                String listingId = JSON.optString(resp, "X-Listing-ID");
                AdvertPostProcessor processor = new AdvertPostProcessor(listingId);

                processor.postProcessAdvertList(_items);

                adItems = _items;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adItems;
    }

    /**
     * Turns a stored notification into navigation along three routes: the open_link action, with
     * content, price-drop advert, deep link and web site tried in turn; any other notification
     * that has content, which opens a dynamic advert list; and otherwise a switch on the
     * notification type. Every exception is caught and printed, so a malformed notification opens
     * nothing.
     */
    public static void openNotification(NavigateCallbacks navigator,
            ng.jiji.bl_entities.notification.Notification notification) {
        String deepLink;
        PageRequest pageRequest;
        try {
            deepLink = notification.info.getString("link");

            if (notification.info.containsKey("action") && notification.info.getString("action", "").equals("open_link")) {
                // open the requested content, otherwise the deep link or the web site
                try {
                    // Content is used only when both open_content and content are present;
                    // otherwise the deep link is tried next.
                    if (notification.info.containsKey("open_content")
                            && notification.info.containsKey("content")) {
                        JSONObject jsonData = new JSONObject(notification.info.getString("content"));

                        pageRequest = null;

                        String style = JSON.optString(jsonData, "style", "");

                        // Only price_drop_ad gets special handling; every other style falls
                        // through to makeDynamicAdvertList.
                        switch (style) {
                            case "price_drop_ad":
                                // parse advert link
                                int advertId = jsonData.optInt("advert_id", 0);
                                // A positive advert_id, such as one written by
                                // createAdvertNotificationForExtra or
                                // downloadListAndOpenFirstAdvert, opens that advert directly.
                                // Otherwise the list is fetched to record its first advert id, and
                                // this call returns without opening a page.
                                if (advertId > 0) {
                                    // this is an advert request, then simply open it
                                    pageRequest = RequestBuilder.makeAdvert(
                                            advertId, new AdItemListInfo(AdItemReferral.NOTIFICATIONS, 0));
                                } else {
                                    // this is a dynamic ads list request
                                    downloadListAndOpenFirstAdvert(navigator, notification, jsonData);
                                    return;
                                }
                                break;
                        }

                        if (pageRequest == null) {
                            // parse content into PageRequest
                            pageRequest = RequestBuilder.makeDynamicAdvertList(jsonData);
                        }
                    } else {
                        pageRequest = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pageRequest = null;
                }

                // A content parse failure leaves pageRequest null, so the deep link parse runs
                // next, and then the raw link is opened as a web page.
                if (pageRequest == null) {
                    pageRequest = navigator.parseDeepLink(deepLink, DeepLinkSource.NOTIFICATION);
                }

                if (pageRequest == null) {
                    pageRequest = RequestBuilder.makeWebSite(deepLink, null);
                }

                navigator.getRouter().open(pageRequest);
                return;
            }
            else if (notification.info.containsKey("content")) {
                JSONObject jsonData = new JSONObject(notification.info.getString("content"));
                // Any notification that carries content but not the open_link action always opens
                // a dynamic list, whatever its type.
                pageRequest = RequestBuilder.makeDynamicAdvertList(jsonData);
                navigator.getRouter().open(pageRequest);
                return;
            }
            else {
                switch (notification.type) {
                    case CV_REVIEWED:
                    case JOB_CANDIDATE_APPLIED: {
                        int jobId = 0;
                        // Id precedence is advert_id, then cv_id, then job_id; for example, info
                        // with cv_id 12 and job_id 30 uses 12. A positive id opens the advert with
                        // its applied CVs loaded, and otherwise the user's adverts page opens.
                        if (notification.info.containsKey("advert_id")) {
                            jobId = notification.info.getInt("advert_id");
                        }
                        else if (notification.info.containsKey("cv_id")) {
                            jobId = notification.info.getInt("cv_id");
                        }
                        else if (notification.info.containsKey("job_id")) {
                            jobId = notification.info.getInt("job_id");
                        }
                        if (jobId > 0) {
                            openAppliedCVs(navigator, RequestBuilder.makeAdvert(
                                    jobId, new AdItemListInfo(AdItemReferral.NOTIFICATIONS, 0)));
                            return;
                        } else {
                            // open user account page with selected tab "Adverts"
                            pageRequest = RequestBuilder.makeUserAds();
                        }
                    }
                    break;
                    case FOLLOWERS: {
                        // A missing user_id gives 0, which is passed to makeProfileAds unchanged.
                        int userId = notification.info.getInt("user_id", 0);
                        pageRequest = RequestBuilder.makeProfileAds(userId, null);
                    }
                    break;
                    case SEARCH_RESULTS: {
                        SearchRequestConverter converter = new SearchRequestConverter();
                        // search_params is required: when it is missing, building the JSONObject
                        // throws, and the outer catch turns that into no navigation.
                        SearchRequest searchRequest = converter.fromJSON(new JSONObject(notification.info.getString("search_params")));
                        int searchId = 0;
                        try {
                            searchId = notification.info.getInt("search_id", 0);
                        } catch (Exception ignored) {
                        }

                        // date_from may be stored as an Integer or a Long in the bundle; values of
                        // any other type are ignored.
                        Object dateFrom = notification.info.get("date_from");
                        if (dateFrom != null) {
                            if (dateFrom instanceof Integer) {
                                searchRequest.setStartDate((Integer)dateFrom);
                            } else if (dateFrom instanceof Long) {
                                searchRequest.setStartDate((Long)dateFrom);
                            }
                        }

                        if (searchId > 0) {
                            // The saved search is marked as visited, for positive ids only, before
                            // its results open.
                            JijiApp.app().getApi().markSubscriptionAsVisited(searchId);
                        }

                        pageRequest = converter.toPageRequest(searchRequest);
                        navigator.getRouter().open(pageRequest);
                        return;
                    }
                    default:
                        // open redirect link
                        pageRequest = navigator.parseDeepLink(deepLink, DeepLinkSource.NOTIFICATION);
                        break;
                }
            }

            // Reached by the job, followers and default branches; a deep link the navigator cannot
            // parse leaves pageRequest null and opens nothing.
            if (pageRequest != null) {
                navigator.getRouter().open(pageRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches page 1 of the applied CVs for the job id asynchronously, attaches them as a
     * user-adverts extra page selected at position 1, then opens the advert. The page opens even
     * when the request fails, only without the extra data, unless the navigator is null or
     * finishing by then.
     */
    private static void openAppliedCVs(NavigateCallbacks navigator, PageRequest pageRequest) {

        JijiApp.app().getApi().getUserJobAppliedCVs(pageRequest.getId(), 1, (data, status) -> {

            // The check runs in the callback because the activity may have closed while the
            // request was running.
            if (navigator != null && !navigator.isFinishing()) {
                if (status == Status.S_OK && data != null) {
                    try {
                        PageRequest userPageRequest = RequestBuilder.makeUserAds();

                        userPageRequest.setData(JSON.extractArray(data, "results"));
                        // found falls back to the number of results when absent; for example, 8
                        // results with no found gives 8.
                        userPageRequest.setDataCount(data.optInt("found", userPageRequest.getData().size()));

                        pageRequest.setExtraData(userPageRequest);
                        pageRequest.setPageAdapterPosition(1);
                        pageRequest.setSelectedItemIndex(1);
                        pageRequest.setPageAdapterExtraOffset(
                                navigator.getApplicationContext().getResources().getDimensionPixelSize(
                                        R.dimen.default_menu_offset));
                        pageRequest.setCanFetchMore(true);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                navigator.getRouter().open(pageRequest);
            }
        });
    }

    /**
     * Resolves the request's link and sends it through the shared API. Page templates get a
     * page-specific link, relative links are prefixed with API_HOST, and absolute links to another
     * host are rewritten to API_DOMAIN with a wrong_api_host event logged. POST requests send the
     * params; everything else uses GET.
     */
    private static void loadAds(DynamicAdsRequest request, int page, INetworkRequestCallback<BaseAdList> callback) {
        String link;

        if (request.isPageTemplate()) {
            String params = request.getLinkForPage(page);

            link = params;
        } else {
            link = request.getLink();
        }

        if (!link.startsWith("http")) {
            // For example, ads/list and /ads/list both become API_HOST + /ads/list, because the
            // slash is added only when it is missing.
            if (link.startsWith("/")) {
                link = ApiPrefs.API_HOST + link;
            } else {
                link = ApiPrefs.API_HOST + "/" + link;
            }
        } else {
            try {
                Uri uri = Uri.parse(link);
                if (!ApiPrefs.API_DOMAIN.equals(uri.getHost())) {
                    link = link.replace(uri.getHost(), ApiPrefs.API_DOMAIN);

                    String specs = request.toJSON().toString();

                    JijiApp.app().getEventsManager().log(
                            new Event.SimpleTagEvent("wrong_api_host", uri.getHost(), specs));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Both branches parse the reply with a DynamicAdListParser for the same page and hand it
        // to the caller's callback.
        if (request.getMethod() == HttpMethod.POST) {
            JijiApp.app().getApi().post(link,
                    request.getParams(),
                    new DynamicAdListParser(page, 0),
                    callback);
        } else {
            JijiApp.app().getApi().get(link,
                    new DynamicAdListParser(page, 0),
                    callback);
        }
    }

    /**
     * Shows progress and loads page 1 of the content's dynamic list. On success it writes the
     * first advert's id into the content and updates the saved notification, so the next open of
     * this notification takes the advert branch of openNotification.
     */
    private static void downloadListAndOpenFirstAdvert(NavigateCallbacks navigator,
            ng.jiji.bl_entities.notification.Notification notification,
            JSONObject jsonData) {
        navigator.progressShow(R.string.loading);

        loadAds(new DynamicAdsRequest(jsonData), 1, response -> {
            try {
                // Progress is hidden first on every response, errors included.
                navigator.progressHide();
            } catch (Exception eIgnore) {
                eIgnore.printStackTrace();
            }
            // The result is used only when handleError returns false and the response is a success
            // with a result.
            if (!navigator.handleError(response.getStatus(), response.getErrorBody())) {
                if (response.getResult() != null && response.isSuccess()) {
                    BaseAdList adList = response.getResult();

                    try {
                        // An empty list makes get(0) throw; the exception is caught and the
                        // notification stays unchanged. The cast keeps only the low 32 bits of the
                        // id.
                        int advertId = (int) adList.getItems().get(0).getId();

                        jsonData.put("advert_id", advertId);

                        notification.info.putString("content", jsonData.toString());
                        NotificationCenter.updateNotification(
                                navigator.getApplicationContext(), notification);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Makes sure the URL's cache file exists. Returns false for null or the literal text null,
     * true when the file is already readable, and otherwise downloads the file and requires HTTP
     * 200.
     */
    private static boolean precacheImage(final String urlStr, FileCache cache) {
        if (urlStr == null || urlStr.equalsIgnoreCase("null")) {
            return false;
        }
        final File file = cache.getFile(urlStr);
        if (!file.canRead()) {
            int statusCode = FileDownloadTask.downloadFile(file, urlStr, 0);
            if (statusCode != 200) {
                return false;
            }
        }
        return true;
    }

    /**
     * Notification with only a collapsed custom view showing two images side by side, each loaded
     * at half the screen width. Missing images fall back to drawables looked up by name, profile
     * on the left and default_no on the right. No priority, content intent or expanded view is set
     * here.
     */
    static NotificationCompat.Builder createTwoIconsCustomNotification(Context context, Map<String, String> data, String imgUrl, String secondImgUrl) {
        FileCache imageCache = new FileCache(context);

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        String sTitle = ProfileManager.templateOrFixedString(profile,
                data.get("title"), data.get("template_title"));
        String sText = ProfileManager.templateOrFixedString(profile,
                data.get("text"), data.get("template_text"));

        NotificationCompat.Builder notifCompBuilder =
                NotificationChannels.createNotificationBuilder(context, NotificationChannels.Channel.DEFAULT)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(getNotificationDrawableIdSafe(context))
                        .setAutoCancel(true);

        // As in createNotificationForExtra, the defaults apply only during day time.
        if (DateUtils.isDayTime())
            notifCompBuilder.setDefaults(Notification.DEFAULT_ALL);

        Bitmap profileImage = ImageLoader.getBitmapFromFileOrUrl(imgUrl, imageCache,
                context.getResources().getDisplayMetrics().widthPixels/2);
        Bitmap secondImage = ImageLoader.getBitmapFromFileOrUrl(secondImgUrl, imageCache,
                context.getResources().getDisplayMetrics().widthPixels/2);

        RemoteViews contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_default_layout_two_icons);
        contentViewSmall.setTextViewText(R.id.title, sTitle);
        contentViewSmall.setTextViewText(R.id.subtitle, sText);
        if (profileImage != null)
            contentViewSmall.setImageViewBitmap(R.id.icon, profileImage);
        else
            contentViewSmall.setImageViewResource(R.id.icon,
                    getRemoteDrawableIdSafe(context,"profile"));
        if (secondImage != null)
            contentViewSmall.setImageViewBitmap(R.id.icon_right, secondImage);
        else
            contentViewSmall.setImageViewResource(R.id.icon_right,
                    getRemoteDrawableIdSafe(context,"default_no"));
        notifCompBuilder.setContent(contentViewSmall);

        return notifCompBuilder;
    }
}
