package ng.jiji.app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.storage.interfaces.IFavoritesCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite adverts as their JSON, in an SQLite table keyed by the advert's "id".
 */
@Singleton
public class FavoritesCache extends SQLiteOpenHelper implements IFavoritesCache<JSONObject> {

    private static final String DB_NAME = "favorites.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "favorites";

    @Inject
    public FavoritesCache(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "seq INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "advert_id INTEGER NOT NULL UNIQUE, "
                + "json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized boolean contains(long advertId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE advert_id=?", new String[]{String.valueOf(advertId)})) {
            return c.moveToFirst();
        }
    }

    @Override
    public void add(JSONObject advert) {
        addAll(Collections.singletonList(advert));
    }

    /**
     * Adverts without an id are skipped; all the others are written in one transaction.
     */
    @Override
    public synchronized void addAll(Collection<JSONObject> adverts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (JSONObject advert : adverts) {
                long id = advert == null ? 0 : advert.optLong("id");
                if (id <= 0) {
                    continue;
                }
                db.delete(TABLE, "advert_id=?", new String[]{String.valueOf(id)});
                ContentValues values = new ContentValues();
                values.put("advert_id", id);
                values.put("json", advert.toString());
                db.insertOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void remove(long advertId) {
        getWritableDatabase().delete(TABLE, "advert_id=?", new String[]{String.valueOf(advertId)});
    }

    /**
     * Rows whose JSON does not parse are left out.
     */
    @Override
    public synchronized List<JSONObject> getAll() {
        List<JSONObject> adverts = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM " + TABLE + " ORDER BY seq", null)) {
            while (c.moveToNext()) {
                try {
                    adverts.add(new JSONObject(c.getString(0)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return adverts;
    }

    @Override
    public synchronized void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
