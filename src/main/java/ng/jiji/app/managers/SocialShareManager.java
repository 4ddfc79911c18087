/*
 * Builds share intents for inviting people to the app and for sharing an ad, and shows a chooser.
 * Once the user picks a target, the same intent is pointed at that activity and started. Ad shares
 * tag the link with the chosen app's name. Facebook targets try the Facebook share dialog first
 * and fall back to the plain intent.
 */
package ng.jiji.app.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AppAdapter;
import ng.jiji.app.api.URL;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.utils.texts.TextUtils;

public class SocialShareManager {

    public static void shareApp(final BasePage page) {

        // build the intent for sharing
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // EXTRA_MIME_TYPES is added only above KitKat, while the HTML body is added from KitKat
        // on; the plain text is always present as the fallback.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/html"});
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, page.getString(R.string.invite_friends_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            shareIntent.putExtra(Intent.EXTRA_HTML_TEXT,
                TextUtils.html(page.getString(R.string.invite_friends_text_html)));
        }
        // The plain text is the invite string with the install URL substituted.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            String.format(page.getString(R.string.invite_friends_text), URL.GET_INSTALL_APP()));

        // here comes a chooser
        AppAdapter.shareAppChooser(page.getContext(), shareIntent, "Jiji", (info) -> {

            // share code
            ActivityInfo activity = info.activityInfo;

            // The intent built above is reused and pointed at the chosen package and activity, so
            // that app gets the same extras.
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shareIntent.setComponent(new ComponentName(
                activity.applicationInfo.packageName, activity.name)
            );
            page.startActivity(shareIntent);

        });
    }

    public static void shareAd(final BasePage page, final Ad ad) {

        // An ad without a share link is not shared at all.
        if (ad.getShareLink() == null) return;

        // build the intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jiji: " + ad.getTitle());

        final String link;
        if (ad.getShareLink().contains("?")) {
            link = ad.getShareLink();
        } else {
            link = ad.getShareLink()+"?utm_campaign=shareButton&utm_source=android_share&utm_medium=android-share-button";
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, link);

        // show the chooser and callback with the intent re-build to reflect the selected activity
        AppAdapter.shareAppChooser(page.getContext(), shareIntent, ad.getTitle(), (info) -> {
            // The page may be finishing by the time a target is chosen.
            if (page.isFinishing()) return;

            Context context = page.getContext();
            ActivityInfo activity = info.activityInfo;

            // Any package whose name contains "facebook" first tries the share dialog with
            // via=fbshare. If that returns false or throws, the plain intent is used instead.
            if (activity.applicationInfo.packageName.contains("facebook")) {
                try {
                    if (shareFBAd(context, ad, Uri.parse(link + "&via=fbshare"))) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The via value is the target's label lowercased with spaces turned into underscores;
            // for example, the label "My Notes" gives &via=my_notes.
            shareIntent.putExtra(Intent.EXTRA_TEXT, link + "&via=" +
                    info.loadLabel(context.getPackageManager()).toString().toLowerCase().replace(' ', '_')
            );
            shareIntent.setComponent(new ComponentName(
                    activity.applicationInfo.packageName, activity.name)
            );
            page.startActivity(shareIntent);
        });
    }

    /**
     * Shows the Facebook link-share dialog and returns true, or returns false when the dialog
     * can't show link content. The context must be a JijiActivity, because it is cast to Activity
     * and used to reach the shared callback manager. The share outcome is only logged.
     */
    private static boolean shareFBAd(Context context, Ad ad, Uri link) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            shareDialog.registerCallback(
                ((JijiActivity) context).getSocialNetworks().getFBCallbackManager(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.e("jiji", "ok");
                    }

                    @Override
                    public void onCancel() {
                        Log.e("jiji", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("jiji", "err:" + error.toString());
                    }
                }
            );
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(link);
            try {
                // The hashtag, title and description are set in separate try blocks, so a failure
                // in one still shares the link with the others.
                ShareHashtag hashtag = new ShareHashtag.Builder()
                        .setHashtag("#" + ad.getLongestTag())
                        .build();
                builder.setShareHashtag(hashtag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                builder.setContentTitle(ad.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                builder.setContentDescription(ad.getDescriptionFormatted());
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareDialog.show(builder.build());
            return true;
        }
        return false;
    }
}
