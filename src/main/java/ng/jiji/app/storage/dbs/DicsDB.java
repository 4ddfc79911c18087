package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.categories.entities.Category;
import ng.jiji.db.BaseDB;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.collections.Arrays;
import ng.jiji.utils.texts.Strings;

// Local storage of the regions and categories dictionaries
public class DicsDB extends BaseDB {
	
	private static final String DB_NAME = "dics.db";
	/**
	 * Raising this requires a matching case in onUpgrade that brings older tables to the shape in
	 * the CREATE statements below.
	 */
	private static final int DB_VER = 4;
	
	private static final String REGIONS_TABLE = "regions";
	private static final String CATEGORIES_TABLE = "categories";
	
	private static final String CREATE_REGIONS_TABLE =
			"CREATE TABLE IF NOT EXISTS " + REGIONS_TABLE + " (" +
					"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, " +
					"slug TEXT NOT NULL, " +
					"parent_id INTEGER NOT NULL, " +
					"total_ads integer not null, " +
					"priority integer not null, " +
					"popular integer not null, " +
					"category_ids TEXT not null)";
	
	private static final String CREATE_CATEGORIES_TABLE =
			"CREATE TABLE IF NOT EXISTS " + CATEGORIES_TABLE + " (" +
					"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, " +
					"slug TEXT NOT NULL, " +
					"parent_id INTEGER NOT NULL, " +
					"total_ads integer not null, " +
					"priority integer not null, " +
					"target_price REAL NOT NULL)";
	
	
	public DicsDB(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}
	
	
	/**
	 * Both tables are created with IF NOT EXISTS. An exception is printed rather than rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_CATEGORIES_TABLE);
			db.execSQL(CREATE_REGIONS_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int targetVersion) {
		// The loop starts at oldVersion itself, so the step for the current version runs again.
		// Each step is in its own try, so a failing step is logged and the later steps still run.
		for (int v = oldVersion; v <= targetVersion; v++) {
			switch (v) {
				case 2:
					try {
						db.execSQL(CREATE_CATEGORIES_TABLE);
						db.execSQL(CREATE_REGIONS_TABLE);
					} catch (Exception e) {
						JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
					}
					break;
				case 3:
					try {
						db.execSQL("ALTER TABLE " + REGIONS_TABLE + " ADD COLUMN popular INT NOT NULL DEFAULT 0");
					} catch (Exception e) {
						JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
					}
					break;
				case 4:
					try {
						db.execSQL("ALTER TABLE " + REGIONS_TABLE + " ADD COLUMN category_ids TEXT NOT NULL DEFAULT ''");
						db.execSQL("ALTER TABLE " + CATEGORIES_TABLE + " ADD COLUMN target_price TEXT NOT NULL DEFAULT 0.01");
					} catch (Exception e) {
						JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
					}
					break;
			}
		}
	}
	
	/**
	 * Every method here closes the database when it is done, so each call opens it again.
	 */
	public void updateRegions(final List<Region> regions) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		Objects.requireNonNull(db);
		try {
			db.beginTransaction();
			int priority = 0;
			Set<Integer> ids = new HashSet<>();
			for (Region region : regions) {
				ContentValues values = new ContentValues();
				values.put("_id", region.id);
				values.put("name", region.name);
				values.put("slug", region.slug);
				values.put("parent_id", region.parentId);
				// Regions always store 0 here, and the region queries never read total_ads.
				values.put("total_ads", 0);
				// Priority is the position in the incoming list, so sorting by priority restores
				// the order the list arrived in.
				values.put("priority", priority++);
				values.put("popular", region.isPopular() ? 1 : 0);
				values.put("category_ids", region.categoryIds == null ? "" : Strings.join(",", region.categoryIds));
				// Replace overwrites an existing row with the same _id or inserts a new one.
				db.replace(REGIONS_TABLE, null, values);
				ids.add(region.id);
			}
			// remove all not available now
			db.delete(REGIONS_TABLE, "_id not in (" + Strings.join(",", ids) + ")", null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * A null condition becomes WHERE 1, which matches every row. Column 3 (parent_id) is passed as
	 * the second constructor argument, after the id.
	 */
	private List<Region> getRegions(String condition, String order, String[] args) {
		List<Region> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return res;
		}
		try {
			Cursor c = db.rawQuery(String.format("SELECT _id, name, slug, parent_id, popular, category_ids FROM %s WHERE %s %s",
					REGIONS_TABLE,
					condition == null ? "1" : condition,
					order == null ? "" : order
			), args);
			if (c.moveToFirst()) {
				do {
					res.add(new Region(
							c.getInt(0),
							c.getInt(3),
							c.getString(1),
							c.getString(2),
							false,
							c.getInt(4) == 1,
							parseCategoryIds(c.getString(5))
					));
				}
				while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return res;
	}
	
	/**
	 * The column is NOT NULL, so raw is never null. An empty parse result, as for a stored "",
	 * becomes null so callers see no category list.
	 */
	private static int[] parseCategoryIds(String raw) {
		String[] split = raw.split(",");
		int[] ids = Arrays.parseInts(split);
		return ids.length == 0 ? null : ids;
	}
	
	public List<Region> getChildRegions(int parentId) {
		return getRegions("parent_id=" + parentId, "ORDER BY name", null);
	}
	
	public List<Region> getAllRegions() {
		// Rows with _id 0 are left out of this list.
		return getRegions("_id != 0", "ORDER BY name", null);
	}
	
	public List<Region> findRegionsWithPrefix(final String pattern, int limit) {
		// The pattern is bound as an argument, but limit is concatenated straight into the SQL.
		return getRegions("name like ?", "ORDER BY name LIMIT " + limit, new String[] { pattern + "%" });
	}
	
	public List<Region> findRegionsWithSuffix(final String pattern, int limit) {
		// The leading "% " matches the pattern only at the start of a later word in the name. For
		// example, "Isl" matches "Lagos Island" but not "Pislo".
		return getRegions("name like ?", "ORDER BY name LIMIT " + limit, new String[] { "% " + pattern + "%" });
	}
	
	public int getRegionsCount() throws Exception {
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			final Cursor cursor = db.rawQuery("SELECT count() from " + REGIONS_TABLE, null);
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Ids that are not in the table are missing from the result. The database is closed even if
	 * the query throws.
	 */
	public Map<Integer, String> findRegionTitles(Set<Integer> ids) throws Exception {
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			final Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT _id, name FROM %s WHERE _id in (%s)",
					REGIONS_TABLE,
					Strings.join(",", ids)
			), null);
			Map<Integer, String> result = new HashMap<>();
			if (cursor.moveToFirst()) {
				do {
					final int id = cursor.getInt(0);
					final String title = cursor.getString(1);
					result.put(id, title);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			return result;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns -1 when no region has this slug or when the query fails.
	 */
	public int getRegionId(String slug) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return -1;
		}
		int id = -1;
		try {
			Cursor c = db.rawQuery("SELECT _id FROM " + REGIONS_TABLE + " WHERE slug=?", new String[] { slug });
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return id;
	}
	
	/**
	 * Ids of 0 or less return null without opening the database.
	 */
	public Region getRegion(int regionId) throws Exception {
		if (regionId <= 0) {
			return null;
		}
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			Cursor c = db.rawQuery("SELECT _id, name, slug, parent_id, popular, category_ids FROM " + REGIONS_TABLE + " WHERE _id=" + regionId, null);
			Region region = null;
			if (c.moveToFirst()) {
				region = new Region(
						c.getInt(0),
						c.getInt(3),
						c.getString(1),
						c.getString(2),
						false,
						c.getInt(4) == 1,
						parseCategoryIds(c.getString(5))
				);
			}
			c.close();
			return region;
		} finally {
			db.close();
		}
	}
	
	/**
	 * A null or empty array returns an empty list without running a query.
	 */
	public List<Region> getRegions(int[] regionIds) throws Exception {
		List<Region> regions = new ArrayList<>();
		if (regionIds == null || regionIds.length == 0) {
			return regions;
		}
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			Cursor c = db.rawQuery("SELECT _id, name, slug, parent_id, popular, category_ids FROM " + REGIONS_TABLE + " WHERE _id in (" + Strings.join(",", regionIds) + ")", null);
			if (c.moveToFirst()) {
				do {
					regions.add(new Region(
							c.getInt(0),
							c.getInt(3),
							c.getString(1),
							c.getString(2),
							false,
							c.getInt(4) == 1,
							parseCategoryIds(c.getString(5))
					));
				}
				while (c.moveToNext());
			}
			c.close();
		} finally {
			db.close();
		}
		return regions;
	}
	
	/**
	 * Returns defName when regionId is 0 or less, when no row matches, or when the query fails.
	 */
	public String getRegionTitleDef(int regionId, String defName) {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && regionId > 0) {
			try {
				Cursor curs = db.rawQuery("SELECT name FROM " + REGIONS_TABLE + " WHERE _id=" + regionId, null);
				if (curs.moveToFirst()) {
					defName = curs.getString(0);
				}
				curs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return defName;
	}
	
	public List<Category> findCategoriesWithPrefix(final String pattern, int limit) {
		return getCategories("name like ?", "ORDER BY name LIMIT " + limit, new String[] { pattern + "%" });
	}
	
	public List<Category> findCategoriesWithSuffix(final String pattern, int limit) {
		return getCategories("name like ?", "ORDER BY name LIMIT " + limit, new String[] { "% " + pattern + "%" });
	}
	
	private List<Category> getCategories(String condition, String order, String[] args) {
		List<Category> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return res;
		}
		try {
			Cursor c = db.rawQuery(String.format(
					"SELECT _id, name, slug, parent_id, total_ads, target_price FROM %s WHERE %s %s",
					CATEGORIES_TABLE,
					condition == null ? "1" : condition,
					order == null ? "" : order
			), args);
			if (c.moveToFirst()) {
				do {
					res.add(new Category(
							c.getInt(0),
							c.getInt(3),
							c.getString(1),
							c.getString(2),
							c.getInt(4),
							c.getFloat(5)
					));
				}
				while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return res;
	}
	
	/**
	 * Returns the parent id, or subCatId itself when the row has parent 0, is missing, or the
	 * query fails. A top-level category therefore maps to itself.
	 */
	public int getParentCategoryId(int subCatId) {
		if (subCatId <= 0) {
			return 0;
		}
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return 0;
		}
		try {
			Cursor curs = db.rawQuery("SELECT parent_id from " + CATEGORIES_TABLE + " WHERE _id=" + subCatId, null);
			if (curs.moveToFirst()) {
				int id = curs.getInt(0);
				if (id != 0) {
					subCatId = id;
				}
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		return subCatId;
	}
	
	public int getCategoriesCount() throws Exception {
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			final Cursor cursor = db.rawQuery("SELECT count() from " + CATEGORIES_TABLE, null);
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count;
		} finally {
			db.close();
		}
	}
	
	public void updateCategories(List<Category> categories) throws Exception {
		final SQLiteDatabase db = getWritableDatabase();
		Objects.requireNonNull(db);
		try {
			db.beginTransaction();
			int priority = 0;
			Set<Integer> ids = new HashSet<>();
			for (final Category category : categories) {
				ContentValues values = new ContentValues();
				values.put("_id", category.id);
				values.put("name", category.name);
				values.put("slug", category.slug);
				values.put("parent_id", category.parentId);
				values.put("total_ads", category.getTotalAds());
				values.put("priority", priority++);
				values.put("target_price", category.targetPrice);
				db.replace(CATEGORIES_TABLE, null, values);
				ids.add(category.id);
			}
			// remove all not available now
			db.delete(CATEGORIES_TABLE, "_id not in (" + Strings.join(",", ids) + ")", null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public String getCategoryTitle(int catId) {
		return getCategoryTitleDef(catId, null);
	}
	
	/**
	 * Returns defVal when catId is 0 or less, when the row is missing, or when the query fails.
	 */
	public String getCategoryTitleDef(int catId, String defVal) {
		if (catId <= 0) {
			return defVal;
		}
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return defVal;
		}
		try {
			Cursor curs = db.rawQuery("SELECT name from " + CATEGORIES_TABLE + " WHERE _id=" + catId, null);
			if (curs.moveToFirst()) {
				defVal = curs.getString(0);
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		return defVal;
	}
	
	public List<Category> getChildCategories(int parentId, boolean sortByName) {
		List<Category> subCats = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return subCats;
		}
		try {
			// Ordering by priority gives the order of the last list passed to updateCategories.
			Cursor curs = db.rawQuery("SELECT _id, name, slug, parent_id, total_ads, target_price FROM " + CATEGORIES_TABLE + " WHERE parent_id=" + parentId + " ORDER BY " + (sortByName ? "name" : "priority"), null);
			if (curs.moveToFirst()) {
				do {
					subCats.add(new Category(
							curs.getInt(0),
							curs.getInt(3),
							curs.getString(1),
							curs.getString(2),
							curs.getInt(4),
							curs.getFloat(5)
					));
				}
				while (curs.moveToNext());
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return subCats;
	}
	
	public Category getCategory(int catId) {
		if (catId <= 0) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}
		Category res = null;
		try {
			Cursor curs = db.rawQuery("SELECT _id, name, slug, parent_id, total_ads, target_price FROM " + CATEGORIES_TABLE +
					" WHERE _id=" + catId, null);
			if (curs.moveToFirst()) {
				res = new Category(
						curs.getInt(0),
						curs.getInt(3),
						curs.getString(1),
						curs.getString(2),
						curs.getInt(4),
						curs.getFloat(5)
				);
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return res;
	}
	
	/**
	 * This returns an empty list for null or empty ids, but null when no database is available, so
	 * callers must handle both.
	 */
	public List<Category> getCategories(int[] catIds) {
		List<Category> cats = new ArrayList<>();
		if (catIds == null || catIds.length == 0) {
			return cats;
		}
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}
		try {
			Cursor curs = db.rawQuery("SELECT _id, name, slug, parent_id, total_ads, target_price FROM " + CATEGORIES_TABLE +
					" WHERE _id in (" + Strings.join(",", catIds) + ")", null);
			if (curs.moveToFirst()) {
				do {
					cats.add(new Category(
							curs.getInt(0),
							curs.getInt(3),
							curs.getString(1),
							curs.getString(2),
							curs.getInt(4),
							curs.getFloat(5)
					));
				}
				while (curs.moveToNext());
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return cats;
	}
	
	public int getCategoryId(String slug) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return -1;
		}
		int id = -1;
		try {
			Cursor c = db.rawQuery("SELECT _id FROM " + CATEGORIES_TABLE + " WHERE slug=?", new String[] { slug });
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return id;
	}
	
	/**
	 * Ids that are not in the table are simply missing from the result map.
	 */
	public Map<Integer, Integer> findParentCategoryIds(final Set<Integer> idsReq) throws Exception {
		final SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			final Map<Integer, Integer> result = new HashMap<>();
			Cursor c = db.rawQuery(String.format(Locale.US, "SELECT _id, parent_id FROM %s WHERE _id in (%s)",
					CATEGORIES_TABLE,
					Strings.join(",", idsReq)
			), null);
			if (c.moveToFirst()) {
				do {
					final int id = c.getInt(0);
					final int parenId = c.getInt(1);
					result.put(id, parenId);
				}
				while (c.moveToNext());
			}
			c.close();
			return result;
		} finally {
			db.close();
		}
	}
	
	
	/**
	 * Walks parent links until parent_id is 0 or the row is missing, and returns the last id
	 * visited. For 5 -> 2 -> 0 it returns 2. An id that is not in the table comes back unchanged.
	 * This relies on every parent chain ending.
	 */
	public int getTopCategoryId(int childCategoryId) throws Exception {
		if (childCategoryId <= 0) {
			return 0;
		}
		
		SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			int id = childCategoryId;
			int cur = childCategoryId;
			
			// walk up the parents until the root is reached
			while (cur > 0) {
				Cursor curs = db.rawQuery("SELECT parent_id from " + CATEGORIES_TABLE +
						" WHERE _id=" + cur, null);
				
				int parentId = 0;
				if (curs.moveToFirst()) {
					parentId = curs.getInt(0);
				}
				curs.close();
				
				id = cur;
				cur = parentId;
			}
			
			return id;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Unlike the other getters without throws, this throws a NullPointerException when no database
	 * is available.
	 */
	public Map<Integer, Integer> getAllRegionParentIds() {
		Map<Integer, Integer> pmap = new HashMap<>();
		SQLiteDatabase db = getReadableDatabase();
		Objects.requireNonNull(db);
		try {
			Cursor curs = db.rawQuery("SELECT _id, parent_id from " + REGIONS_TABLE, null);
			if (curs.moveToFirst()) {
				do {
					int id = curs.getInt(0);
					int parentId = curs.getInt(1);
					pmap.put(id, parentId);
				}
				while (curs.moveToNext());
			}
			curs.close();
		} finally {
			db.close();
		}
		return pmap;
	}
	
	/**
	 * Returns 0 for ids of 0 or less, for unknown ids, and on failure.
	 */
	public int getParentRegionId(int regionId) {
		int parentId = 0;
		if (regionId <= 0) {
			return 0;
		}
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return 0;
		}
		try {
			Cursor curs = db.rawQuery("SELECT parent_id from " + REGIONS_TABLE + " WHERE _id=" + regionId, null);
			if (curs.moveToFirst()) {
				parentId = curs.getInt(0);
			}
			curs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		return parentId;
	}
	
}
