/*
 * Keeps listing impressions in one SQLite table, with each ListingImpressionsData stored as a JSON
 * text row converted by ImpressionConverter. replaceImpressions swaps the entire table content in
 * one transaction, getAllImpressions decodes every row, and clearImpressions empties the table. A
 * static flag shared by all instances records when the table is known to be empty, so reads can
 * return early without a query.
 */
package ng.jiji.analytics.events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ng.jiji.analytics.impressions.ImpressionConverter;
import ng.jiji.analytics.impressions.ListingImpressionsData;
import ng.jiji.db.BaseDB;

import org.json.JSONObject;

public class ImpressionsDB extends BaseDB {

    private static final int DB_VER = 1;
    private static final String DB_NAME = "impressions";
    private static final String IMPRESSIONS_TABLE = "impressions";
    private static final String CREATE_IMPRESSIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS impressions (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)";

    // Set when the DB is known to hold no impressions, so useless DB queries can be skipped
    private static boolean noImpressionsInDB = false;

    public ImpressionsDB(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_IMPRESSIONS_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

    }

    public void replaceImpressions(Collection<ListingImpressionsData> impressions) {
        // Counts the rows inserted so the static flag can record whether the table ended up empty.
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            // The where clause "1" matches every row, so the old content is wiped inside the same
            // transaction as the new inserts.
            db.delete(IMPRESSIONS_TABLE, "1", null);
            for (ListingImpressionsData impressionsData : impressions) {
                ContentValues values = new ContentValues();
                // The primary key is taken from hashCode, so items whose hash codes are equal map
                // to the same _id.
                values.put("_id", impressionsData.hashCode());
                values.put("json", ImpressionConverter.toDB(impressionsData).toString());
                db.insert(IMPRESSIONS_TABLE, null, values);
                count++;
            }

            db.setTransactionSuccessful();
            // Reached only if the loop did not throw. On an exception the transaction is rolled
            // back and the flag keeps its previous value.
            noImpressionsInDB = count == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
    }

    public Collection<ListingImpressionsData> getAllImpressions() {
        SQLiteDatabase db = getReadableDatabase();
        // A null database yields null rather than an empty list, so callers must handle both.
        if (db == null) {
            return null;
        }

        List<ListingImpressionsData> impressionsToSend = new ArrayList<>();

        // Trying to save from excessive DB queries when there's nothing to send
        if (noImpressionsInDB) {
            return impressionsToSend;
        }

        try {
            Cursor cursor = db.rawQuery("SELECT json FROM " + IMPRESSIONS_TABLE, null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // Each row is decoded in its own try, so one bad row is skipped without
                        // losing the rest.
                        JSONObject json = new JSONObject(cursor.getString(0));
                        impressionsToSend.add(ImpressionConverter.listingFromDB(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        // Only successfully decoded rows count, so a table holding only undecodable rows is
        // treated as empty and later reads skip the query.
        noImpressionsInDB = impressionsToSend.isEmpty();
        return impressionsToSend;
    }

    public void clearImpressions() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(IMPRESSIONS_TABLE, "1", null);

            db.setTransactionSuccessful();
            // Set after the delete but before the transaction ends. If endTransaction rolls back,
            // the flag is not reset.
            noImpressionsInDB = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Kept as empty methods, so calling them changes nothing in the database.
     */
    @Deprecated
    public void deleteScreenViews() {}
    @Deprecated
    public void deleteAllEvents() {}
}
