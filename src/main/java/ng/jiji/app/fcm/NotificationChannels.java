/*
 * Defines the app's notification channels and returns NotificationCompat builders bound to one of
 * them. Each Channel constant holds an id, string resources for its name and description, and
 * flags for lights and silence, while its importance comes from the constant itself. On Android O
 * and later, createNotificationBuilder first checks that the channel exists and builds it through
 * newChanel only when the system has no channel with that id, so each id's settings are applied
 * just once.
 */
package ng.jiji.app.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;

public class NotificationChannels {

    /**
     * Each id is the key the system stores the channel under; IMPORTANT and IMPORTANT_SOUND share
     * a title and description but have different ids, so they are separate channels that differ
     * only in sound.
     */
    public enum Channel {
        DEFAULT("jiji_default_push_chanel", R.string.push_channel_name, R.string.push_channel_about, true, false),
        SILENT("jiji_silent_push_chanel", R.string.silent_push_channel_name, R.string.silent_push_channel_about, false, true),
        IMPORTANT("jiji_high_priority_push_chanel", R.string.important_push_channel_name, R.string.important_push_channel_about, true, false),
        IMPORTANT_SOUND("jiji_high_priority_push_chanel_sound", R.string.important_push_channel_name, R.string.important_push_channel_about, true, false),
        AGENT("jiji_agents_push_chanel", R.string.agents_push_channel_name, R.string.agents_push_channel_about, false, true),
        PROGRESS("jiji_progress_notifications", R.string.progress_push_channel_name, R.string.progress_push_channel_about, false, true),
        ;
        private final String id;
        private final int title;
        private final int description;
        private final boolean lightsEnabled;
        /**
         * This flag only controls vibration in newChanel; sound is turned off for every channel
         * except IMPORTANT_SOUND, whatever this flag says.
         */
        private final boolean isSilent;

        Channel(String id, int title, int description, boolean lightsEnabled, boolean isSilent) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.lightsEnabled = lightsEnabled;
            this.isSilent = isSilent;
        }

        public boolean isLightsEnabled() {
            return lightsEnabled;
        }

        public String getId() {
            return id;
        }

        public int getTitle() {
            return title;
        }

        public int getDescription() {
            return description;
        }

        /**
         * PROGRESS gets low importance, the two important channels get high, and DEFAULT, SILENT
         * and AGENT fall through to default importance.
         */
        int getImportance() {
            switch (this) {
                case PROGRESS:
                    return NotificationManager.IMPORTANCE_LOW;
                case IMPORTANT:
                case IMPORTANT_SOUND:
                    return NotificationManager.IMPORTANCE_HIGH;
                default:
                    return NotificationManager.IMPORTANCE_DEFAULT;
            }
        }

        public boolean isSilent() {
            return isSilent;
        }
    }

    /**
     * Android versions below O have no channels, so there the id is only passed to the builder and
     * nothing is created.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, Channel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannelCreated(context, channel);
        }
        return new NotificationCompat.Builder(context, channel.getId());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void ensureChannelCreated(Context context, Channel channel) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is unavailable, no channel is created, but createNotificationBuilder
        // still returns a builder for the id.
        if (notificationManager == null) return;

        try {
            // Check if a channel exists
            if (notificationManager.getNotificationChannel(channel.getId()) != null) {
                return;
            }
        } catch (Exception e) {
            // A failed lookup is only logged as a non-fatal error; the code then goes on to create
            // the channel as if it were missing.
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }

        // The user-visible name of the channel.
        CharSequence channelName = context.getString(channel.getTitle());
        // The user-visible description of the channel.
        String channelDescription = context.getString(channel.getDescription());
        int importance = channel.getImportance();

        NotificationChannel notificationChannel =
                newChanel(context, channel.getId(), importance, channelName,
                channelDescription, channel.isLightsEnabled(), channel.isSilent(), channel);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Builds the channel object without registering it; ensureChannelCreated passes it to the
     * notification manager. The channel argument is used only to choose the sound.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel newChanel(
            Context context,
            String channelId,
            int importance,
            CharSequence channelName,
            String channelDescription,
            boolean lightsEnabled,
            boolean isSilent,
            Channel channel) {

        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, channelName, importance);

        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(lightsEnabled);

        if (lightsEnabled) {
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.green));
        }

        notificationChannel.setImportance(importance);

        notificationChannel.enableVibration(!isSilent);

        if (channel == Channel.IMPORTANT_SOUND) {
            // The sound is an android.resource URI built from the package name and the raw
            // resource id of the message sound.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.jiji_new_message);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            notificationChannel.setSound(soundUri, audioAttributes);
        } else {
            // Passing null removes the sound, so every channel other than IMPORTANT_SOUND, DEFAULT
            // included, makes no sound.
            notificationChannel.setSound(null, null);
        }

        return notificationChannel;
    }

}
