/*
 * Records, per chat room status, the time of the last conversation sync in the private
 * "conversations" file. expireConversationsCache clears every stored time, so later reads for each
 * status return 0.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import ng.jiji.bl_entities.chat.ChatRoomStatus;

public class ChatPrefs {

    private static SharedPreferences chatPrefs(Context context)
    {
        return context.getSharedPreferences(
                "conversations", Context.MODE_PRIVATE);
    }

    private static final String PREF_LAST_SYNC_TIME_PREFIX = "conversations_sync_time_";

    public static long getChatsRefreshTime( Context context, ChatRoomStatus status  ) {
        // The key is the prefix plus status.toString(), so getter and setter agree only while that
        // string stays stable; a status never synced reads 0.
        return chatPrefs(context).getLong(PREF_LAST_SYNC_TIME_PREFIX + status.toString(), 0L);
    }

    public static void setChatsRefreshTime( Context context, ChatRoomStatus status, long timestamp ){
        chatPrefs(context).edit().putLong(PREF_LAST_SYNC_TIME_PREFIX + status.toString(), timestamp).apply();
    }

    public static void expireConversationsCache( Context context ) {
        chatPrefs(context).edit().clear().apply();
    }

}
