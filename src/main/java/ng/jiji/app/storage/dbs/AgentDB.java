package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;

import org.json.JSONObject;

/**
 * A sales agent's offline store: the companies (by local id, with their server id once uploaded),
 * the cached adverts of each company, and the visit schedules and done visits waiting for
 * AgentsRegularUploadJob (one of each per company, by the company's server id).
 */
public class AgentDB extends SQLiteOpenHelper {

    private static final String COMPANIES = "companies";
    private static final String ADS = "company_ads";
    private static final String VISIT_SCHEDULES = "visit_schedules";
    private static final String DONE_VISITS = "done_visits";

    public AgentDB(Context context) {
        super(context, "agent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + COMPANIES + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "real_id INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER NOT NULL DEFAULT 0, "
                + "last_error TEXT, "
                + "name TEXT, "
                + "json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ADS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "company_id INTEGER NOT NULL, "
                + "remote_id INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER NOT NULL DEFAULT 0, "
                + "last_error TEXT, "
                + "date_created INTEGER NOT NULL DEFAULT 0, "
                + "json TEXT NOT NULL)");
        for (String table : new String[]{VISIT_SCHEDULES, DONE_VISITS}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "company_id INTEGER PRIMARY KEY, "
                    + "json TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // == companies ==

    private static final String COMPANY_COLUMNS = "id, real_id, status, last_error, json";

    private static Company readCompany(Cursor c) {
        try {
            Company company = new Company(new JSONObject(c.getString(4)), c.getInt(2));
            company.setOfflineId(c.getInt(0));
            company.setRealId(c.getLong(1));
            company.setLastError(c.getString(3));
            return company;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized List<Company> queryCompanies(String where, String[] args, String limit) {
        List<Company> companies = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(COMPANIES, COMPANY_COLUMNS.split(", "),
                where, args, null, null, "id DESC", limit)) {
            while (c.moveToNext()) {
                Company company = readCompany(c);
                if (company != null) companies.add(company);
            }
        }
        return companies;
    }

    /**
     * The newest first.
     */
    public List<Company> getCompanies(int limit, int offset) {
        return queryCompanies(null, null, offset + "," + limit);
    }

    /**
     * Companies whose name, phone or any other field holds the query; all of them for an empty one.
     */
    public List<Company> searchCompanies(String query) {
        if (query == null || query.trim().isEmpty()) {
            return queryCompanies(null, null, null);
        }
        String like = "%" + query.trim() + "%";
        return queryCompanies("name LIKE ? OR json LIKE ?", new String[]{like, like}, null);
    }

    public Company getCompany(int offlineId) {
        List<Company> companies = queryCompanies("id=?", new String[]{String.valueOf(offlineId)}, "1");
        return companies.isEmpty() ? null : companies.get(0);
    }

    private ContentValues companyValues(Company company, int status) {
        ContentValues values = new ContentValues();
        values.put("real_id", company.getRealId());
        values.put("status", status);
        values.put("last_error", company.getLastError());
        values.put("name", company.name());
        values.put("json", company.getData().toString());
        return values;
    }

    /**
     * Stores the company with the given status: a company without a local id is added and gets
     * one.
     */
    public synchronized void saveCompany(Company company, int status) {
        company.setStatus(status);
        SQLiteDatabase db = getWritableDatabase();
        if (company.getOfflineId() > 0
                && db.update(COMPANIES, companyValues(company, status), "id=?",
                        new String[]{String.valueOf(company.getOfflineId())}) > 0) {
            return;
        }
        company.setOfflineId((int) db.insertOrThrow(COMPANIES, null, companyValues(company, status)));
    }

    /**
     * Stores companies that came from the server, matched by server id: a known one is replaced,
     * a new one is added; each gets its local id. With uploaded, they are stored as uploaded
     * (status 1), otherwise with their own status.
     *
     * @return how many were stored
     */
    public synchronized int updateRealCompanies(List<Company> companies, boolean uploaded) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Company company : companies) {
                if (company == null || company.getRealId() <= 0) continue;
                int status = uploaded ? 1 : company.getStatus();
                company.setStatus(status);
                try (Cursor c = db.query(COMPANIES, new String[]{"id"}, "real_id=?",
                        new String[]{String.valueOf(company.getRealId())}, null, null, null, "1")) {
                    if (c.moveToFirst()) {
                        company.setOfflineId(c.getInt(0));
                    }
                }
                if (company.getOfflineId() > 0 && db.update(COMPANIES, companyValues(company, status),
                        "id=?", new String[]{String.valueOf(company.getOfflineId())}) > 0) {
                    count++;
                } else {
                    company.setOfflineId((int) db.insertOrThrow(COMPANIES, null, companyValues(company, status)));
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Drops the uploaded companies (and their adverts) whose server id is not in the list; those
     * not uploaded yet stay.
     */
    public synchronized void removeCompaniesNotWithinList(Collection<Long> realIds) {
        Set<Long> keep = new HashSet<>(realIds);
        SQLiteDatabase db = getWritableDatabase();
        List<String> removed = new ArrayList<>();
        try (Cursor c = db.query(COMPANIES, new String[]{"id", "real_id"}, "real_id>0",
                null, null, null, null)) {
            while (c.moveToNext()) {
                if (!keep.contains(c.getLong(1))) removed.add(c.getString(0));
            }
        }
        for (String id : removed) {
            db.delete(ADS, "company_id=?", new String[]{id});
            db.delete(COMPANIES, "id=?", new String[]{id});
        }
    }

    // == adverts ==

    public synchronized List<AgentAd> getCompanyAds(int companyOfflineId) {
        List<AgentAd> ads = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(ADS,
                new String[]{"remote_id", "status", "last_error", "date_created", "json"},
                "company_id=?", new String[]{String.valueOf(companyOfflineId)},
                null, null, "date_created DESC, id DESC")) {
            while (c.moveToNext()) {
                try {
                    AgentAd ad = new AgentAd(new JSONObject(c.getString(4)), c.getInt(1));
                    ad.remoteId = c.getLong(0);
                    ad.lastError = c.getString(2);
                    if (c.getLong(3) > 0) {
                        Calendar date = new GregorianCalendar();
                        date.setTimeInMillis(c.getLong(3));
                        ad.dateCreated = date;
                    }
                    ads.add(ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ads;
    }

    /**
     * Stores adverts that came from the server for the company, matched by server id: a known one
     * is replaced, a new one added. With uploaded, they are stored as uploaded (status 1).
     */
    public synchronized void updateRealAds(int companyOfflineId, List<AgentAd> ads, boolean uploaded) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String companyId = String.valueOf(companyOfflineId);
            for (AgentAd ad : ads) {
                if (uploaded) ad.mStatus = 1;
                ContentValues values = new ContentValues();
                values.put("company_id", companyOfflineId);
                values.put("remote_id", ad.remoteId);
                values.put("status", ad.mStatus);
                values.put("last_error", ad.lastError);
                values.put("date_created", ad.dateCreated == null ? 0 : ad.dateCreated.getTimeInMillis());
                values.put("json", ad.data.toString());
                if (db.update(ADS, values, "company_id=? AND remote_id=?",
                        new String[]{companyId, String.valueOf(ad.remoteId)}) == 0) {
                    db.insertOrThrow(ADS, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // == visits waiting for upload ==

    private synchronized void putOffline(String table, int companyId, JSONObject data) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, "company_id=?", new String[]{String.valueOf(companyId)});
        if (data != null) {
            ContentValues values = new ContentValues();
            values.put("company_id", companyId);
            values.put("json", data.toString());
            db.insertOrThrow(table, null, values);
        }
    }

    private synchronized List<JSONObject> getOffline(String table) {
        List<JSONObject> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"json"},
                null, null, null, null, "company_id")) {
            while (c.moveToNext()) {
                try {
                    items.add(new JSONObject(c.getString(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Keeps the company's next visit date (the data holds company_id) until it is uploaded; null
     * removes it.
     */
    public void scheduleVisitOffline(int companyId, JSONObject data) {
        putOffline(VISIT_SCHEDULES, companyId, data);
    }

    public List<JSONObject> offlineVisitsNextDates() {
        return getOffline(VISIT_SCHEDULES);
    }

    /**
     * Keeps a done visit of the company (the data holds company_id) until it is uploaded; null
     * removes it.
     */
    public void visitDoneOffline(int companyId, JSONObject data) {
        putOffline(DONE_VISITS, companyId, data);
    }

    public List<JSONObject> offlineDoneVisits() {
        return getOffline(DONE_VISITS);
    }
}
