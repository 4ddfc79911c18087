/*
 * Queues analytics events in a local SQLite database with four tables: user events, view events,
 * tag events and flag interactions. The three event tables share the same leading columns
 * (timestamp, online flag, JSON parameters, device ids, JSON UTMs), followed by columns specific
 * to each table, and the readers pick columns by position. Inserts turn items into ContentValues.
 * Reads fetch the oldest rows first, up to a limit, and rebuild items from cursor columns. Removal
 * deletes rows by their local _id. The insert, query and delete work is done by inherited BaseDB
 * helpers, which are given a converter callback for each table.
 */
package ng.jiji.analytics.events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.analytics.events.entities.EventItem;
import ng.jiji.analytics.events.entities.FlagInteractionItem;
import ng.jiji.analytics.events.entities.TagEventItem;
import ng.jiji.analytics.events.entities.UserEventItem;
import ng.jiji.analytics.events.entities.ViewEventItem;
import ng.jiji.analytics.utms.UTM;
import ng.jiji.analytics.utms.UTMParser;
import ng.jiji.db.BaseDB;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsDB extends BaseDB {

    private static final String DB_NAME = "analytics_v2.db";
    /**
     * At version 2, onUpgrade creates the flag interactions table for databases that were opened
     * at version 1.
     */
    private static final int DB_VER = 2;

    private static final String USER_EVENTS_TABLE = "user_events";
    private static final String VIEW_EVENTS_TABLE = "view_events";
    private static final String TAG_EVENTS_TABLE = "tag_events";
    private static final String FLAG_INTERACTIONS_TABLE = "flags_interactions";

    public AnalyticsDB(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }


    /////////////////////////////////////////////////////////////////////
    ///     Create and upgrade
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install creates all four tables directly, so the upgrade path is not needed for
        // new databases.
        createUserEventsTable(db);
        createViewEventsTable(db);
        createTagEventsTable(db);
        createFlagInteractionsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Runs from oldVer through newVer inclusive, so an upgrade from 1 to 2 visits ver 1 (no
        // case) and then ver 2, which creates the flag interactions table.
        for (int ver = oldVer; ver <= newVer; ++ver) {
            switch (ver) {
                case 2: {
                    createFlagInteractionsTable(db);
                }
            }
        }
    }

    /**
     * Column order is fixed: _id is 0, timestamp 1, online 2, parameters 3, device_id 4,
     * device_ad_id 5, utms 6. The getters read by these indices, so reordering them breaks every
     * reader.
     */
    private void createEventsTable(SQLiteDatabase db, String table, List<String> columns)
            throws SQLException, IllegalArgumentException {
        List<String> columnsList = Lists.newArrayList(
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "timestamp REAL",
                "online INTEGER",
                "parameters BLOB",
                "device_id TEXT",
                "device_ad_id TEXT",
                "utms BLOB"
        );
        // Extra columns are appended after the shared ones, so the first extra column always sits
        // at index 7.
        columnsList.addAll(columns);
        createTable(db, table, columnsList);
    }

    private void createUserEventsTable(SQLiteDatabase db) throws SQLException, IllegalArgumentException {
        createEventsTable(db, USER_EVENTS_TABLE, Collections.singletonList(
                "event_name TEXT NOT NULL"
        ));
    }

    private void createFlagInteractionsTable(SQLiteDatabase db) throws SQLException, IllegalArgumentException {
        // This table does not use the shared event columns. Its indices are _id 0, timestamp 1,
        // online 2, flag_name 3, flag_value 4, which getFlagInteractions relies on.
        createTable(db, FLAG_INTERACTIONS_TABLE,
                Lists.newArrayList(
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                        "timestamp REAL",
                        "online INTEGER",
                        "flag_name TEXT NOT NULL",
                        "flag_value INTEGER NOT NULL"
                )
        );
    }

    private void createViewEventsTable(SQLiteDatabase db) throws SQLException, IllegalArgumentException {
        createEventsTable(db, VIEW_EVENTS_TABLE, Arrays.asList(
                "screen_name TEXT NOT NULL",
                "previous_screen_name TEXT"
        ));
    }

    private void createTagEventsTable(SQLiteDatabase db) throws SQLException, IllegalArgumentException {
        createEventsTable(db, TAG_EVENTS_TABLE, Arrays.asList(
                "event_name TEXT NOT NULL",
                "param1 TEXT",
                "param2 TEXT"
        ));
    }


    /////////////////////////////////////////////////////////////////////
    ///     Conversions between matching DB-values and event-items' fields
    /////////////////////////////////////////////////////////////////////

    private String getJSONFromMap(Map<? extends String, ?> map) {
        // A null map stays null, so the parameters column stores SQL NULL instead of an empty JSON
        // object.
        return map != null ? new JSONObject(map).toString() : null;
    }

    private Map<String, Object> getDefaultMapFromJSON(String jsonStr) throws JSONException {
        // Mirrors getJSONFromMap: a NULL column gives a null map, and malformed JSON throws out of
        // the row reader.
        return jsonStr != null ? JSON.jsonToDefaultMap(new JSONObject(jsonStr)) : null;
    }

    private String getJSONFromUTMs(Map<UTM, String> utms) throws JSONException {
        return utms != null ? JSON.mapToJSON(utms).toString() : null;
    }

    private Map<UTM, String> getUTMsFromJSON(String json) throws JSONException {
        // The JSON is first read into a plain map, and UTMParser then turns its keys into UTM
        // entries.
        return json != null ? UTMParser.parseUTMs(JSON.jsonToMap(new JSONObject(json)))
                : null;
    }

    /**
     * Fills the shared columns for every event table. The online boolean is stored as an integer
     * and read back as getInt > 0.
     */
    private ContentValues getContentValuesForEventItem(EventItem item) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("timestamp", item.getTimestamp());
        cv.put("online", item.isOnline());
        cv.put("parameters", getJSONFromMap(item.getParameters()));
        cv.put("device_id", item.getDeviceID());
        cv.put("device_ad_id", item.getDeviceADID());
        cv.put("utms", getJSONFromUTMs(item.getUTMs()));
        return cv;
    }


    /////////////////////////////////////////////////////////////////////
    ///     Extra fields for entries of each table
    /////////////////////////////////////////////////////////////////////

    private ContentValues getContentValuesForUserEventItem(UserEventItem item) throws JSONException {
        ContentValues cv = getContentValuesForEventItem(item);
        cv.put("event_name", item.getEventName());
        return cv;
    }

    private ContentValues getContentValuesForViewEventItem(ViewEventItem item) throws JSONException {
        ContentValues cv = getContentValuesForEventItem(item);
        cv.put("screen_name", item.getScreenName());
        cv.put("previous_screen_name", item.getPreviousScreenName());
        return cv;
    }

    private ContentValues getContentValuesForTagEventItem(TagEventItem item) throws JSONException {
        ContentValues cv = getContentValuesForEventItem(item);
        cv.put("event_name", item.getEventName());
        cv.put("param1", item.getParam1());
        cv.put("param2", item.getParam2());
        return cv;
    }


    /////////////////////////////////////////////////////////////////////
    ///     Generic methods for database data retrieval
    /////////////////////////////////////////////////////////////////////

    private <Event extends EventItem> String getWhereClauseForEvent(Event event) {
        // Rows are matched only by the local _id the item carries, so items that were never read
        // from the database have no meaningful id here.
        return String.format(Locale.US, "_id = %d", event.getLocalID());
    }

    private String getFetchSQLRequest(String tableName, int limit) {
        // Ascending timestamp order returns the oldest events first. For example, limit 50 on
        // user_events gives SELECT * FROM user_events ORDER BY timestamp LIMIT 50.
        return String.format(Locale.US, "SELECT * FROM %s ORDER BY timestamp LIMIT %d",
                tableName, limit);
    }

    private <Event> List<Event> getEvents(String tableName, int limit,
                                          ObjectReader<Event> reader) throws Exception {
        return getObjects(tableName, getFetchSQLRequest(tableName, limit), reader);
    }

    private <Event extends EventItem> void removeEvents(String table, List<Event> events) throws Exception {
        removeObjects(table, events, this::getWhereClauseForEvent);
    }


    /////////////////////////////////////////////////////////////////////
    ///     Insert/remove/get user events
    /////////////////////////////////////////////////////////////////////

    public void insertUserEvents(List<UserEventItem> events) throws Exception {
        // Each item is converted through getContentValuesForUserEventItem. A JSONException from
        // the parameters or UTMs propagates to the caller.
        insertObjects(USER_EVENTS_TABLE, events, this::getContentValuesForUserEventItem);
    }

    public void removeUserEvents(List<UserEventItem> events) throws Exception {
        removeEvents(USER_EVENTS_TABLE, events);
    }

    public void removeAllUserEvents() throws Exception {
        // Clears the whole table, including events that have not been read yet.
        removeAllObjects(USER_EVENTS_TABLE);
    }

    public List<UserEventItem> getUserEvents(int limit) throws Exception {
        // Index 7 is event_name, the only extra column of the user events table.
        return getEvents(USER_EVENTS_TABLE, limit, (e) -> {
            final Map<String, Object> parameters = getDefaultMapFromJSON(e.getString(3));
            final Map<UTM, String> utms = getUTMsFromJSON(e.getString(6));
            return new UserEventItem(e.getInt(0), e.getLong(1), e.getInt(2) > 0, parameters,
                    e.getString(4), e.getString(5), utms, e.getString(7));
        });
    }


    /////////////////////////////////////////////////////////////////////
    ///     Insert/remove/get view events
    /////////////////////////////////////////////////////////////////////

    public void insertViewEvents(List<ViewEventItem> events) throws Exception {
        insertObjects(VIEW_EVENTS_TABLE, events, this::getContentValuesForViewEventItem);
    }

    public void removeViewEvents(List<ViewEventItem> events) throws Exception {
        removeEvents(VIEW_EVENTS_TABLE, events);
    }

    public void removeAllViewEvents() throws Exception {
        removeAllObjects(VIEW_EVENTS_TABLE);
    }

    public List<ViewEventItem> getViewEvents(int limit) throws Exception {
        // Indices 7 and 8 are screen_name and previous_screen_name, in the order
        // createViewEventsTable appends them.
        return getEvents(VIEW_EVENTS_TABLE, limit, (e) -> {
            final Map<String, Object> parameters = getDefaultMapFromJSON(e.getString(3));
            final Map<UTM, String> utms = getUTMsFromJSON(e.getString(6));
            return new ViewEventItem(e.getInt(0), e.getLong(1), e.getInt(2) > 0, parameters,
                    e.getString(4), e.getString(5), utms, e.getString(7),
                    e.getString(8));
        });
    }


    /////////////////////////////////////////////////////////////////////
    ///     Insert/remove/get tag events
    /////////////////////////////////////////////////////////////////////

    public void insertTagEvents(List<TagEventItem> events) throws Exception {
        insertObjects(TAG_EVENTS_TABLE, events, this::getContentValuesForTagEventItem);
    }

    public void removeTagEvents(List<TagEventItem> events) throws Exception {
        removeEvents(TAG_EVENTS_TABLE, events);
    }

    public void removeAllTagEvents() throws Exception {
        removeAllObjects(TAG_EVENTS_TABLE);
    }

    public List<TagEventItem> getTagEvents(int limit) throws Exception {
        // The TagEventItem constructor used here takes no parameters map, so column 3 is skipped.
        // Indices 7, 8 and 9 are event_name, param1 and param2.
        return getEvents(TAG_EVENTS_TABLE, limit, (e) -> {
            final Map<UTM, String> utms = getUTMsFromJSON(e.getString(6));
            return new TagEventItem(e.getInt(0), e.getLong(1), e.getInt(2) > 0,
                    e.getString(4), e.getString(5), utms, e.getString(7),
                    e.getString(8), e.getString(9));
        });
    }


    /////////////////////////////////////////////////////////////////////
    ///     Insert/remove/get flag interactions
    /////////////////////////////////////////////////////////////////////

    private ContentValues getContentValuesForFlagInteraction(FlagInteractionItem item) {
        ContentValues cv = new ContentValues();
        cv.put("timestamp", item.getTimestamp());
        cv.put("online", item.isOnline());
        cv.put("flag_name", item.getFlagName());
        // Encodes the nullable Boolean as three states: null becomes -1, true becomes 1, false
        // becomes 0. The column is NOT NULL, so null cannot be stored directly.
        cv.put("flag_value", item.getFlagValue() == null ? -1 : (item.getFlagValue() ? 1 : 0));
        return cv;
    }

    public void insertFlagInteractions(List<FlagInteractionItem> events) throws Exception {
        insertObjects(FLAG_INTERACTIONS_TABLE, events, this::getContentValuesForFlagInteraction);
    }

    public void removeFlagInteractions(List<FlagInteractionItem> events) throws Exception {
        // Uses the same _id where clause as removeEvents, built inline for flag interaction items.
        removeObjects(FLAG_INTERACTIONS_TABLE, events,
                (e) -> String.format(Locale.US, "_id = %d", e.getLocalID()));
    }

    public void removeAllFlagInteractions() throws Exception {
        removeAllObjects(FLAG_INTERACTIONS_TABLE);
    }

    public List<FlagInteractionItem> getFlagInteractions(int limit) throws Exception {
        return getEvents(FLAG_INTERACTIONS_TABLE, limit, (e) -> {
            // Decodes the three-state value: any negative number gives null, a positive one gives
            // true, and 0 gives false.
            final int flagValue = e.getInt(4);
            return new FlagInteractionItem(
                    e.getInt(0), e.getLong(1), e.getInt(2) > 0, e.getString(3),
                    flagValue < 0 ? null : flagValue > 0);
        });
    }

}
