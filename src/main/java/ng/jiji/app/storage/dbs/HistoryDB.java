/*
 * Keeps a local SQLite record of the ads the user viewed and the search queries they ran, in two
 * tables that are created together. Each viewed ad is stored as JSON keyed by its id. Reads
 * rebuild ad items from that JSON and then add region titles and premium badge parameters. Search
 * queries are stored as raw text with their String hash as the identity. Each read or write method
 * opens the database, runs one operation and closes it again, printing exceptions from the
 * operation instead of passing them to the caller.
 */
package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.utils.AdvertPostProcessor;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.db.BaseDB;

import org.json.JSONObject;

public class HistoryDB extends BaseDB {

    private static final int DB_VER = 1;
    private static final String DB_NAME = "history.db";

    private static final String VIEWS_TABLE = "views";
    /**
     * The _id here is the ad's own id, not an autoincrement value, so there is at most one row per
     * ad. mod defaults to the time the row was inserted and sets the order of the view history.
     */
    private static final String CREATE_VIEWS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + VIEWS_TABLE + " (" +
                    "_id INTEGER NOT NULL PRIMARY KEY, " +
                    "ad TEXT NOT NULL, " +
                    "mod DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ");";
    private static final String SEARCHES_TABLE = "searches";
    /**
     * The AUTOINCREMENT _id records insertion order for lastSearches(). The UNIQUE hash allows one
     * row per distinct query hash.
     */
    private static final String CREATE_SEARCHES_TABLE =
            "CREATE TABLE IF NOT EXISTS " + SEARCHES_TABLE + "(" +
                    "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "data TEXT NOT NULL, " +
                    "hash INTEGER NOT NULL UNIQUE)";


    public HistoryDB(final Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    /**
     * @param adItem ad item
     */
    public void adViewed(AdItem adItem) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            // If serialization throws, the catch skips setTransactionSuccessful, so endTransaction
            // rolls back and no partial row is kept.
            db.beginTransaction();

            final ContentValues values = new ContentValues();
            values.put("_id", adItem.getId());
            values.put("ad", Parsers.forAdItem().jsonify(adItem).toString());
            // REPLACE deletes any existing row with the same _id and inserts a new one, so mod
            // gets the current time again and a re-viewed ad moves to the top of views().
            db.replace(VIEWS_TABLE, null, values);

            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * stores new ad or updates old one in the view history table
     * @param ad ad item short info
     */
    public synchronized void adViewed(final Ad ad) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            final ContentValues values = new ContentValues();
            values.put("_id", ad.getId());
            // Rows written by this overload and by the AdItem overload share the table and are
            // read back by the same list parser in views().
            values.put("ad", Parsers.forAd().toJSON(ad).toString());
            db.replace(VIEWS_TABLE, null, values);

            db.setTransactionSuccessful();
        }  catch (final Exception e) {
            e.printStackTrace();
        }  finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * @param limit max ads count to load
     * @return last viewed ads
     */
    public List<AdItem> views(int limit) {
        return views(limit, 0);
    }

    /**
     * @param limit max ads count to load
     * @param offset offset to be used (for pagination)
     * @return last viewed ads
     */
    public List<AdItem> views(int limit, int offset) {
        final List<AdItem> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        // With no database available, the caller gets an empty list and no post-processing runs.
        if (null == db) {
            return list;
        }
        try {
            final List<JSONObject> jsons = new ArrayList<>();
            // limit and offset go straight into the SQL, newest view first. For example, limit 20
            // and offset 40 return the third page of 20. In SQLite a negative LIMIT means no
            // limit.
            final Cursor cursor = db.rawQuery(
                    "SELECT ad FROM views ORDER BY mod DESC LIMIT " + limit + " OFFSET " + offset,
                    null
            );
            if (cursor.moveToFirst()) {
                do {
                    // A row whose stored text is not valid JSON is skipped and the remaining rows
                    // are still loaded.
                    try {
                        jsons.add(new JSONObject(cursor.getString(0)));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            Parsers.forAdList().parseList(jsons, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The database is closed before post-processing, which works only on the in-memory
            // list.
            db.close();
        }

        // A failure while adding region titles is logged as non-fatal and the list is still
        // returned. The premium badge step below is not guarded, so its exceptions reach the
        // caller.
        try {
            AdvertPostProcessor.provideItemsRegionTitles(list);
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }

        JijiApp.app()
                .getPremiumBadgeManager()
                .providePremiumBadgeParams(list);

        return list;
    }

    /**
     * @param limit max searches count
     * @return last searches
     */
    public List<String> lastSearches(int limit) {
        final List<String> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        if (null == db) {
            return list;
        }
        try {
            // Ordering by _id descending returns the most recently added or re-added queries
            // first.
            final Cursor cursor = db.rawQuery(
                    "SELECT data FROM " + SEARCHES_TABLE + " ORDER BY _id DESC LIMIT " + limit,
                    null
            );
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * @param query search query to store in the history
     */
    public void addSearch(final String query) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            final ContentValues values = new ContentValues();
            values.put("data", query);
            // The hash is String.hashCode(), for example 97 for "a". Adding the same query again
            // replaces its row under a new _id, which moves it to the top of lastSearches(). A
            // null query throws here, and the catch prints it and stores nothing.
            values.put("hash", query.hashCode());
            db.replace(SEARCHES_TABLE, null, values);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * removes given search query from the history
     * @param query query to remove
     */
    public void removeSearch(final String query) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            // Matching is by hash, so this removes the row that addSearch stored for the same
            // string.
            db.delete(
                    SEARCHES_TABLE,
                    "hash=" + query.hashCode(),
                    new String[0]
            );
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * removes all search records
     */
    public void clearSearches() {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(SEARCHES_TABLE, null, null);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * removes all ad view records
     */
    public void clearViews() {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(VIEWS_TABLE, null, null);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in the same callback, so neither exists without the other.
        db.execSQL(CREATE_VIEWS_TABLE);
        db.execSQL(CREATE_SEARCHES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // IF NOT EXISTS lets an upgrade add only missing tables while existing rows are kept.
            db.execSQL(CREATE_VIEWS_TABLE);
            db.execSQL(CREATE_SEARCHES_TABLE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
