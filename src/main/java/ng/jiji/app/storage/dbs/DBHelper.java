package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.utils.Utils;
import ng.jiji.bl_entities.notification.Notification;
import ng.jiji.bl_entities.notification.RemoteNotification;
import ng.jiji.db.BaseDB;
import ng.jiji.utils.dates.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DBHelper
		extends BaseDB {

	private static final String DB_NAME = "jiji.db";
	/**
	 * Raising this runs onUpgrade with the old version, which needs a matching case there.
	 */
	private static final int DB_VER = 6;

    private final String CONTACT_VIEWS_TABLE_NAME = "contact_views";
	private final String NOTIFICATIONS_TABLE_NAME = "push";
	private final String REMOTE_NOTIFICATIONS_TABLE_NAME = "push_remote";
	private final String RECOMMEND_TABLE = "recommended";
    private final String SEARCH_RESULTS_TABLE = "searched";

	/**
	 * _id is the ad id, so each ad has at most one row.
	 */
	private final String CREATE_CONTACT_VIEWS_TABLE = "CREATE TABLE IF NOT EXISTS " +
			"contact_views (" +
			"_id INTEGER NOT NULL PRIMARY KEY, " +
			"_date DATE NOT NULL);";

	private final String CREATE_RECOMMEND_TABLE = "CREATE TABLE IF NOT EXISTS " + RECOMMEND_TABLE + " (" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"ads TEXT NOT NULL);";

	private final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTIFICATIONS_TABLE_NAME + " (" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"tp INT NOT NULL, " +
			"info BLOB NOT NULL, " +
			"notified INTEGER NOT NULL, " +
			"opened INTEGER NOT NULL" +
			");";

	private final String CREATE_REMOTE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + REMOTE_NOTIFICATIONS_TABLE_NAME + " (" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"tp INT NOT NULL DEFAULT 0, " +
			"json TEXT NOT NULL, " +
			"notified INTEGER NOT NULL DEFAULT 0, " +
			"opened INTEGER NOT NULL DEFAULT 0" +
			");";

    private final String CREATE_SEARCH_RESULTS_TABLE = "CREATE TABLE IF NOT EXISTS " + SEARCH_RESULTS_TABLE + " (" +
            "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "ad TEXT NOT NULL);";

	/**
	 * _date holds UTC day strings from date('now'), so comparing them as text keeps date order.
	 */
	private final String CLEAR_CONTACT_VIEWS_TABLE = "DELETE FROM " + CONTACT_VIEWS_TABLE_NAME + " WHERE _date<date('now','-2 weeks');";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	public void removeNotification(int nId) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try{
			writeDb.beginTransaction();
			writeDb.execSQL("DELETE FROM " + NOTIFICATIONS_TABLE_NAME + " WHERE _id=" + nId, new String[]{});
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public void removeRemoteNotification(int nId) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			writeDb.execSQL("DELETE FROM " + REMOTE_NOTIFICATIONS_TABLE_NAME + " WHERE _id=" + nId, new String[]{});
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public void removeOld() {
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			writeDb.execSQL("DELETE FROM " + NOTIFICATIONS_TABLE_NAME + " WHERE notified<" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)), new String[]{});
			// The notified column holds epoch milliseconds. Local rows are kept for 7 days and
			// remote rows for 14.
			writeDb.execSQL("DELETE FROM " + REMOTE_NOTIFICATIONS_TABLE_NAME + " WHERE notified<" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)), new String[]{});
			writeDb.execSQL(CLEAR_CONTACT_VIEWS_TABLE);
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	/**
	 * Returns true only when the delete was marked successful. The finally block still ends the
	 * transaction first.
	 */
	public boolean resetRemoteNotifications() {
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			writeDb.execSQL("DELETE FROM " + REMOTE_NOTIFICATIONS_TABLE_NAME);
			writeDb.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
		return false;
	}

	public void notificationOpened(int dbId) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try{
			writeDb.beginTransaction();
			writeDb.execSQL("UPDATE " + NOTIFICATIONS_TABLE_NAME + " SET opened=" + System.currentTimeMillis() + " WHERE _id=" + dbId, new String[]{});
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public void notificationRemoteOpened(int dbId) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			// Same effect as remoteNotificationOpened.
			writeDb.execSQL("UPDATE " + REMOTE_NOTIFICATIONS_TABLE_NAME + " SET opened=" + System.currentTimeMillis() + " WHERE _id=" + dbId, new String[]{});
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	/**
	 * Stores the object as raw Parcel bytes. Returns the new row id, or -1 if marshalling or the
	 * insert fails.
	 */
	public int addNotification(int type, Parcelable data) {
		int nId = -1;
		SQLiteDatabase writeDb = getWritableDatabase();
		try{
			writeDb.beginTransaction();
			ContentValues v = new ContentValues();
			v.put("tp", type);
			Parcel p = Parcel.obtain();
			data.writeToParcel(p, 0);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(p.marshall());
			v.put("info", os.toByteArray());
			os.close();
			v.put("notified", System.currentTimeMillis());
			// 0 means not opened yet. Opening stores the epoch milliseconds instead.
			v.put("opened", 0);
			// insert() returns a long row id, or -1 on failure; it is narrowed to int here.
			nId = (int) writeDb.insert(NOTIFICATIONS_TABLE_NAME, null, v);
			writeDb.setTransactionSuccessful();
		} catch (IOException ex) {
			Log.e("jiji", ex.toString());
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
		return nId;
	}

	/**
	 * The whole batch is one transaction, and an IOException rolls back every item. Each row takes
	 * its own current time.
	 */
	public void addNotifications(ArrayList<Notification> list) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try{
			writeDb.beginTransaction();
			for(Notification item : list) {
				ContentValues v = new ContentValues();
				v.put("tp", item.getType());
				Parcel p = Parcel.obtain();
				item.writeToParcel(p, 0);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(p.marshall());
				v.put("info", os.toByteArray());
				os.close();
				v.put("notified", System.currentTimeMillis());
				v.put("opened", 0);
				writeDb.insert(NOTIFICATIONS_TABLE_NAME, null, v);
			}
			writeDb.setTransactionSuccessful();
		} catch (IOException ex) {
			Log.e("jiji", ex.toString());
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public void addRemoteNotifications(List<RemoteNotification> list) {
		if (list == null || list.isEmpty()) return;
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			for(RemoteNotification item : list) {
				ContentValues v = new ContentValues();
				// The notification id becomes the row id, so replace() overwrites a row with that
				// id instead of adding a duplicate. Because replace deletes and reinserts,
				// opened goes back to its default 0, and notified takes the time of this save.
				v.put("_id", item.getId());
				v.put("notified", System.currentTimeMillis());
				v.put("tp", 0);
				v.put("json", item.toJSON().toString());
				writeDb.replace(REMOTE_NOTIFICATIONS_TABLE_NAME, null, v);
			}
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("jiji", ex.toString());
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public void remoteNotificationOpened(int dbId) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try {
			writeDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("opened", System.currentTimeMillis());
			writeDb.update(REMOTE_NOTIFICATIONS_TABLE_NAME, cv, "_id=" + dbId, null);
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}

	public List<RemoteNotification> getRemoteNotifications(int offset, int limit) {
		List<RemoteNotification> list = new ArrayList<>();
		SQLiteDatabase readDb = getReadableDatabase();
		// Returns an empty list when no database handle is available.
		if (readDb == null) return list;
		try {
			// Newest first by _id. Rows whose JSON fails to parse are skipped, so the list can be
			// shorter than limit.
			Cursor cur = readDb.rawQuery("SELECT _id, json FROM " + REMOTE_NOTIFICATIONS_TABLE_NAME + " ORDER BY _id DESC LIMIT " + limit + " OFFSET " + offset, null);
			if (cur.moveToFirst()) {
				do {
					try {
						String s = cur.getString(1);
						JSONObject json = new JSONObject(s);
						RemoteNotification n = new RemoteNotification(json);
						list.add(n);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			readDb.close();
		}
		return list;
	}

	public ArrayList<Notification> getNotifications(int offset, int limit) {
		ArrayList<Notification> list = new ArrayList<>();
		SQLiteDatabase readDb = getReadableDatabase();
		if(readDb == null) return list;
		try{
			Cursor cur = readDb.rawQuery("SELECT _id, info, notified FROM " + NOTIFICATIONS_TABLE_NAME + " ORDER BY notified DESC LIMIT " + limit + " OFFSET " + offset, null);
			if(cur.moveToFirst()) {
				do {
					try{
						byte[] b = cur.getBlob(1);
						Parcel p = Parcel.obtain();
						p.unmarshall(b, 0, b.length);
						// Rewind after unmarshall; otherwise createFromParcel would read from the
						// end of the data.
						p.setDataPosition(0);
						Notification n = Notification.CREATOR.createFromParcel(p);
						if(n != null){
							n.dbId = cur.getInt(0);
							n.notified = cur.getLong(2);
							// Only notifications with a non-blank title are returned. Other rows
							// stay in the table, so a page can hold fewer than limit items.
							if (n.info != null && n.info.containsKey("title")) {
								String s = n.info.getString("title");
								if (s != null && !s.trim().isEmpty()) list.add(n);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} while(cur.moveToNext());
			}
			cur.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			readDb.close();
		}
		return list;
	}

	/**
	 * A failing statement skips the remaining CREATE statements; the error is only printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
            db.execSQL(CREATE_CONTACT_VIEWS_TABLE);
			db.execSQL(CREATE_RECOMMEND_TABLE);
			db.execSQL(CREATE_NOTIFICATIONS_TABLE);
            db.execSQL(CREATE_SEARCH_RESULTS_TABLE);
            db.execSQL(CREATE_REMOTE_NOTIFICATIONS_TABLE);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through, so a database at version 0 to 2 also runs the version 3 and 5 steps.
		// A failure in the first two blocks returns early and skips every later step.
		switch (oldVersion) {
			case 0:
			case 1:
			case 2:
				try {
					db.execSQL(CREATE_RECOMMEND_TABLE);
                    db.execSQL(CREATE_CONTACT_VIEWS_TABLE);
					// Drops a table under an older name; current rows live in the push table.
					db.execSQL("DROP TABLE IF EXISTS notifications;");
					db.execSQL(CREATE_NOTIFICATIONS_TABLE);
					// Empties cached recommendations when upgrading from these versions.
					db.execSQL("DELETE FROM " + RECOMMEND_TABLE);
                } catch (Exception e) {
					e.printStackTrace();
					return;
				}
            case 3:
                try {
                    db.execSQL(CREATE_SEARCH_RESULTS_TABLE);
                } catch (Exception e) {
					e.printStackTrace();
					return;
                }
            case 5:
                try {
                    db.execSQL(CREATE_REMOTE_NOTIFICATIONS_TABLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
	}

	public JSONArray getLatestContactViews() {
        SQLiteDatabase readDb = getReadableDatabase();
        JSONArray latestViews = new JSONArray();
        try {
            // Matches ads viewed today or on either of the two previous UTC days.
            Cursor cur = readDb.rawQuery("SELECT _id FROM " + CONTACT_VIEWS_TABLE_NAME + " where _date >= date('now','-2 days')", null);
            if (cur.moveToFirst()) {
                do {
                    latestViews.put(cur.getInt(0));
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readDb.close();
        }
        return latestViews;
    }

    public void adContactViewed(int id) {
        SQLiteDatabase writeDb = getWritableDatabase();
        try {
            writeDb.beginTransaction();
            // Keeps one row per ad id and moves its date to today.
            writeDb.execSQL("INSERT OR REPLACE INTO " + CONTACT_VIEWS_TABLE_NAME + " VALUES (" + id + ", date('now'))");
            writeDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            writeDb.endTransaction();
            writeDb.close();
        }
    }

	/**
	 * The row key comes from DateUtils.todayInt for the current day, so a second save on the same
	 * day overwrites it. Returns that key, or -1 on failure.
	 */
	public int saveRecommended(JSONArray arr) {
		SQLiteDatabase writeDb = getWritableDatabase();
		int id = -1;
		try {
			// Created outside the transaction so the save still works if the table is missing.
			writeDb.execSQL(CREATE_RECOMMEND_TABLE);
			writeDb.beginTransaction();
			Calendar cal = GregorianCalendar.getInstance();
			id = DateUtils.todayInt(cal);
			String s = arr.toString();
			String args[] = new String[]{s};
			cal.add(Calendar.MONTH, -1);
			int monthBack = DateUtils.todayInt(cal);
			// Deletes rows whose key is below the key computed for the same day one month back.
			writeDb.execSQL("DELETE FROM " + RECOMMEND_TABLE + " WHERE _id<" + monthBack);
			writeDb.execSQL("INSERT OR REPLACE INTO " + RECOMMEND_TABLE + " VALUES(" + id + ",?)", args);
			writeDb.setTransactionSuccessful();
		} catch(Exception ex) {
			Utils.log(ex.getLocalizedMessage());
			ex.printStackTrace();
            id = -1;
		} finally {
			writeDb.endTransaction();
		}
        writeDb.close();
		return id;
	}

	/**
	 * Returns null when no row has this id or when the stored text does not parse.
	 */
	public JSONArray getRecommended(int id) {
		SQLiteDatabase readDb = getReadableDatabase();
		JSONArray arr = null;
		try {
			Cursor cur = readDb.rawQuery("SELECT ads FROM " + RECOMMEND_TABLE + " WHERE _id=" + id, null);
			if(cur.moveToFirst()){
				String s = cur.getString(0);
				arr = new JSONArray(s);
			}
			cur.close();
		} catch(Exception ex) {
			Utils.log(ex.getLocalizedMessage());
			ex.printStackTrace();
		} finally {
			readDb.close();
		}
		return arr;
	}

    /**
     * The delete and all inserts share one transaction, so a failure keeps the previous list. An
     * element that is not a JSON object makes the whole save fail and return false.
     */
    public boolean saveSearchResults(JSONArray arr) {
        SQLiteDatabase writeDb = getWritableDatabase();
        boolean result = true;
        try {
            writeDb.execSQL(CREATE_SEARCH_RESULTS_TABLE);

            writeDb.beginTransaction();
            writeDb.execSQL("DELETE FROM " + SEARCH_RESULTS_TABLE);
            for (int i = 0; i < arr.length(); i++)
                writeDb.execSQL("INSERT INTO " + SEARCH_RESULTS_TABLE + "(ad) VALUES(?)", new String[]{arr.optJSONObject(i).toString()});
            writeDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            writeDb.endTransaction();
        }
        writeDb.close();
        return result;
    }

    public JSONArray getSearchResults() {
        JSONArray results = new JSONArray();
        SQLiteDatabase readDb = getReadableDatabase();
        try {
            // Rows are inserted in array order with AUTOINCREMENT ids, so ordering by _id restores
            // the saved order.
            Cursor cur = readDb.rawQuery("SELECT ad FROM " + SEARCH_RESULTS_TABLE + " ORDER BY _id", null);

            if (cur.moveToFirst()) {
                do {
                    // A row that fails to parse ends the loop, and only the rows before it are
                    // returned.
                    results.put(new JSONObject(cur.getString(0)));
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception ex) {
            Utils.log(ex.getLocalizedMessage());
            ex.printStackTrace();
        } finally {
            readDb.close();
        }
        return results;
    }

	/**
	 * Rewrites only the info blob, so notified and opened keep their values. The row is matched by
	 * dbId, which getNotifications sets.
	 */
	public void updateNotification(Notification notification) {
		SQLiteDatabase writeDb = getWritableDatabase();
		try{
			writeDb.beginTransaction();
			ContentValues v = new ContentValues();
			Parcel p = Parcel.obtain();
			notification.writeToParcel(p, 0);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(p.marshall());
			v.put("info", os.toByteArray());
			os.close();
			writeDb.update(NOTIFICATIONS_TABLE_NAME, v, "_id=" + notification.dbId, null);
			writeDb.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeDb.endTransaction();
			writeDb.close();
		}
	}
	
	/**
	 * Empties every table in one transaction and leaves the schema in place.
	 */
	public void clear() {
		SQLiteDatabase cleanWrite = getWritableDatabase();
		try {
			cleanWrite.beginTransaction();
            cleanWrite.execSQL("DELETE FROM " + SEARCH_RESULTS_TABLE);
            cleanWrite.execSQL("DELETE FROM " + REMOTE_NOTIFICATIONS_TABLE_NAME);
            cleanWrite.execSQL("DELETE FROM " + NOTIFICATIONS_TABLE_NAME);
			cleanWrite.execSQL("DELETE FROM " + RECOMMEND_TABLE);
            cleanWrite.execSQL("DELETE FROM " + CONTACT_VIEWS_TABLE_NAME);
			cleanWrite.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cleanWrite.endTransaction();
			cleanWrite.close();
		}
	}
}
