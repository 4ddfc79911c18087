package ng.jiji.app.storage.attributes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ng.jiji.bl_entities.fields.FieldValuesConverter;
import ng.jiji.bl_entities.fields.IFieldValue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A local cache of attribute responses (filters, attribute values), as JSON under a key, with the
 * time each was saved so that readers can ask for entries no older than a given age.
 */
public class AttributesStorage {

    private static final String TABLE = "attributes_cache";

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "attributes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "key TEXT NOT NULL PRIMARY KEY, "
                    + "json TEXT NOT NULL, "
                    + "saved_at INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Helper helper;
    private final FieldValuesConverter converter = new FieldValuesConverter();

    public AttributesStorage(Context context) {
        synchronized (AttributesStorage.class) {
            if (helper == null) {
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    /**
     * @param maxAgeMs the oldest entry accepted, in ms; 0 accepts an entry of any age
     * @return the cached text, or null when there is none young enough
     */
    private String load(String key, long maxAgeMs) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT json, saved_at FROM " + TABLE + " WHERE key=?", new String[]{key})) {
            if (!c.moveToFirst()) {
                return null;
            }
            if (maxAgeMs > 0 && System.currentTimeMillis() - c.getLong(1) > maxAgeMs) {
                return null;
            }
            return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void save(String key, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("json", json);
            values.put("saved_at", System.currentTimeMillis());
            helper.getWritableDatabase().replace(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected JSONObject loadJSONFromCache(String key, long maxAgeMs) {
        String json = load(key, maxAgeMs);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    protected void saveJSONToCache(String key, JSONObject data) {
        if (data != null) {
            save(key, data.toString());
        }
    }

    protected List<? extends IFieldValue> loadAttrValuesFromCache(String key, long maxAgeMs) {
        String json = load(key, maxAgeMs);
        try {
            return json == null ? null : converter.parse(new JSONArray(json));
        } catch (Exception e) {
            return null;
        }
    }

    protected void saveAttrValuesToCache(String key, List<? extends IFieldValue> values) {
        try {
            save(key, converter.toJSONArray(values).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
