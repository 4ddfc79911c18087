/*
 * Base for jobs that post a notification whose tap opens an intent with a "link" extra. Query
 * parameters from a link in the job's extras are merged into that intent link. showNotification
 * turns relative links into the content scheme and adds the missing parameters. It then attaches a
 * pending intent, posts under the slot the subclass chooses, and records a push event with the
 * resulting link.
 */
package ng.jiji.app.service.jobs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.utils.texts.TextUtils;

public abstract class NotificationJob extends BaseJob implements INotificationJob {
    
    /**
     * Extras given at construction. Only the "link" string is read from it, as the source of extra
     * query parameters.
     */
    private final Bundle extras;
    
    NotificationJob(Context context, Bundle extras) {
        super(context);
        this.extras = extras;
    }
    
    private Uri getUtmLinkFromExtras() {
        if (extras == null || !extras.containsKey("link"))
            return null;
        Uri source = null;
        try {
            String link = extras.getString("link");
            if (link != null && link.startsWith("/")) {
                link = "jiji://content" + link;
            }
            if (link != null) {
                source = Uri.parse(link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }
    
    @Override
    public void showNotification(final NotificationCompat.Builder builder, final Intent intent) {
        Uri notificationSource = null;
        if (intent.hasExtra("link")) {
            try {
                String link = intent.getStringExtra("link");
                if (link.startsWith("/")) {
                    link = "jiji://content" + link;
                }
                notificationSource = Uri.parse(link);
            } catch(Exception ignored) {
            }
        }
        Uri utmFromExtras = getUtmLinkFromExtras();
        if (utmFromExtras != null) {
            // With no usable intent link, the extras link replaces it completely.
            if (notificationSource == null) {
                intent.putExtra("link", utmFromExtras.toString());
            } else {
                try {
                    // append UTM query parameters that the link doesn't already have
                    StringBuilder linkTemplate = new StringBuilder(notificationSource.toString());
                    // The separator depends on whether the link already has a query: the first
                    // added parameter gets "?" and later ones get "&".
                    boolean hasQueries = !notificationSource.getQueryParameterNames().isEmpty();
                    for (String queryName : utmFromExtras.getQueryParameterNames()) {
                        // Parameters already on the intent link keep their value. For example,
                        // link "...?a=1" with extras link "...?a=2&b=3" becomes "...?a=1&b=3".
                        if (notificationSource.getQueryParameter(queryName) == null) {
                            if (hasQueries)
                                linkTemplate.append("&");
                            else {
                                linkTemplate.append("?");
                                hasQueries = true;
                            }
                            linkTemplate.append(queryName).append("=").append(TextUtils.encodeParam(utmFromExtras.getQueryParameter(queryName)));
                        }
                    }
                    notificationSource = Uri.parse(linkTemplate.toString());
                    intent.putExtra("link", notificationSource.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // If merging throws, the extras link is stored as it is.
                    intent.putExtra("link", utmFromExtras.toString());
                }
            }
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // replaces its extras with this intent's.
        builder.setContentIntent(PendingIntent.getActivity(
                appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        ));
        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(getNotificationSlot(), builder.build());
        }
        
        // The tracked link is the merged one when merging succeeded, and otherwise the intent's
        // own parsed link. When the extras link was only copied into the intent,
        // notificationSource stays null.
        UserEvents.trackEventWithStrictUTMs("push_notify", notificationSource, 0);
    }
    
    /**
     * Subclasses choose the id passed to notify, so jobs returning the same slot replace each
     * other's notification.
     */
    @Override
    public abstract int getNotificationSlot();
    
}
