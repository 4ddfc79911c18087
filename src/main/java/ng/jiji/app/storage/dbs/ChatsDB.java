package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.db.BaseDB;

import org.json.JSONObject;

/**
 * The cached chat rooms (one per other user and advert, each in a status: active, archive or spam)
 * and the adverts they are about.
 */
public class ChatsDB extends BaseDB {

    private static final String DB_NAME = "chats.db";
    private static final int DB_VER = 1;

    private static final String ADS = "ads";
    private static final String ROOMS = "conversations";

    public ChatsDB(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ADS + " ("
                + "_id INTEGER NOT NULL PRIMARY KEY, "
                + "json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ROOMS + " ("
                + "user_id INTEGER NOT NULL, "
                + "advert_id INTEGER NOT NULL, "
                + "status INTEGER NOT NULL, "
                + "update_date INTEGER NOT NULL, "
                + "hot INTEGER NOT NULL DEFAULT 0, "
                + "expired INTEGER NOT NULL DEFAULT 0, "
                + "json TEXT NOT NULL, "
                + "PRIMARY KEY (user_id, advert_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static void putAds(SQLiteDatabase db, List<AdItem> ads) {
        List<JSONObject> jsons = new ArrayList<>();
        Parsers.forAdList().saveList(ads, jsons);
        for (JSONObject json : jsons) {
            long id = json.optLong("id");
            if (id <= 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("json", json.toString());
            db.replace(ADS, null, values);
        }
    }

    /**
     * Stores the adverts, replacing those with the same id.
     */
    public void replaceAds(List<AdItem> ads) throws Exception {
        performWriteOperation(db -> putAds(db, ads));
    }

    /**
     * Stores the rooms (and their adverts) in the given status, replacing the stored copies.
     *
     * @param forceHot marks the rooms as just synchronised with the server
     */
    public void replaceConversations(List<ChatRoom> rooms, ChatRoomStatus status, boolean forceHot) throws Exception {
        performWriteOperation(db -> {
            List<AdItem> ads = new ArrayList<>();
            for (ChatRoom room : rooms) {
                ContentValues values = new ContentValues();
                values.put("user_id", room.getUserId());
                values.put("advert_id", room.getAdvertId());
                values.put("status", status.ordinal());
                values.put("update_date", room.getUpdateDateLong());
                values.put("hot", forceHot ? 1 : 0);
                values.put("expired", 0);
                values.put("json", room.asJSON().toString());
                db.replace(ROOMS, null, values);
                if (room.advert != null) {
                    ads.add(room.advert);
                }
            }
            putAds(db, ads);
        });
    }

    /**
     * Drops the stored rooms of the status that are not among the given ones.
     */
    public void truncateConversations(List<ChatRoom> keep, ChatRoomStatus status) throws Exception {
        Set<String> kept = new HashSet<>();
        for (ChatRoom room : keep) {
            kept.add(room.getUserId() + ":" + room.getAdvertId());
        }
        performWriteOperation(db -> {
            List<String[]> toDelete = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT user_id, advert_id FROM " + ROOMS + " WHERE status=?",
                    args(status.ordinal()))) {
                while (c.moveToNext()) {
                    if (!kept.contains(c.getLong(0) + ":" + c.getLong(1))) {
                        toDelete.add(args(c.getLong(0), c.getLong(1)));
                    }
                }
            }
            for (String[] key : toDelete) {
                db.delete(ROOMS, "user_id=? AND advert_id=?", key);
            }
        });
    }

    /**
     * The messages cached for these rooms are out of date.
     */
    public void markConversationsCacheStateAsExpired(List<ChatRoom> rooms) throws Exception {
        performWriteOperation(db -> {
            ContentValues values = new ContentValues();
            values.put("expired", 1);
            values.put("hot", 0);
            for (ChatRoom room : rooms) {
                db.update(ROOMS, values, "user_id=? AND advert_id=?", args(room.getUserId(), room.getAdvertId()));
            }
        });
    }

    public void moveConversationsToSpam(int userId) throws Exception {
        setStatusOfUser(userId, ChatRoomStatus.SPAM, "user_id=?", args(userId));
    }

    public void moveConversationsFromSpam(int userId) throws Exception {
        setStatusOfUser(userId, ChatRoomStatus.ACTIVE, "user_id=? AND status=?", args(userId, ChatRoomStatus.SPAM.ordinal()));
    }

    private void setStatusOfUser(int userId, ChatRoomStatus status, String where, String[] whereArgs) throws Exception {
        performWriteOperation(db -> {
            ContentValues values = new ContentValues();
            values.put("status", status.ordinal());
            db.update(ROOMS, values, where, whereArgs);
        });
    }

    public void changeConversationStatus(int advertId, int userId, ChatRoomStatus status) throws Exception {
        performWriteOperation(db -> {
            ContentValues values = new ContentValues();
            values.put("status", status.ordinal());
            db.update(ROOMS, values, "user_id=? AND advert_id=?", args(userId, advertId));
        });
    }

    /**
     * Forgets the room with this user about this advert, and the advert.
     */
    public void removeAdvertRelatedData(int advertId, int userId) throws Exception {
        performWriteOperation(db -> {
            db.delete(ROOMS, "user_id=? AND advert_id=?", args(userId, advertId));
            db.delete(ADS, "_id=?", args(advertId));
        });
    }

    /**
     * The stored rooms of the status, each with its advert when that is stored; rooms whose JSON
     * does not parse are left out.
     */
    public List<ChatRoom> allChatRooms(int myUserId, ChatRoomStatus status) throws Exception {
        return performReadOperation(db -> {
            List<ChatRoom> rooms = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT r.json, a.json FROM " + ROOMS + " r LEFT JOIN " + ADS
                    + " a ON a._id = r.advert_id WHERE r.status=? ORDER BY r.update_date DESC", args(status.ordinal()))) {
                while (c.moveToNext()) {
                    try {
                        AdItem advert = null;
                        if (!c.isNull(1)) {
                            List<JSONObject> adJson = new ArrayList<>();
                            adJson.add(new JSONObject(c.getString(1)));
                            List<AdItem> parsed = Parsers.forAdList().parseList(adJson);
                            advert = parsed.isEmpty() ? null : parsed.get(0);
                        }
                        rooms.add(new ChatRoom(new JSONObject(c.getString(0)), myUserId, advert));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return rooms;
        });
    }

    /**
     * Empties the cache (on logout).
     */
    public void resetDB() throws Exception {
        performWriteOperation(db -> {
            db.delete(ROOMS, null, null);
            db.delete(ADS, null, null);
        });
    }
}
