/*
 * Serves category records from the dictionary database, through performReadOperation, behind a
 * per-id in-memory cache. Single-category lookups all go through getCategory, which checks the
 * cache first and stores only non-null results. Title, slug, target price, parent, top-level id,
 * validity and ancestor path are all derived from that lookup. List queries (search, children, all
 * items, parent ids) skip the cache and read the database each time. A separate method reads
 * read-only category ids from a JSON array kept in preferences.
 */
package ng.jiji.app.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.storage.dbs.DicsDB;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.db.BaseDBOperable;
import ng.jiji.utils.interfaces.ITreeItemProvider;

import org.json.JSONArray;

@Singleton
public class CategoriesProvider extends BaseDBOperable<DicsDB> implements ICategoriesProvider, ITreeItemProvider<Category> {

	/**
	 * Maps category id to its loaded Category. The synchronized wrapper makes each get and put
	 * thread-safe, but a miss followed by a load is not atomic, so two threads can load the same
	 * id and the later put wins.
	 */
	private final Map<Integer, Category> cache = Collections.synchronizedMap(new HashMap<>());

	@Inject
	public CategoriesProvider(Context context) {
		super(new DicsDB(context));
	}

	@Override
	public List<Category> search(String query) throws Exception {
		// Prefix matches come first and suffix matches are appended after them, each query given
		// 50 as its limit, so the list can hold up to 100 entries.
		return performReadOperation(db -> {
			List<Category> categories = db.findCategoriesWithPrefix(query, 50);
			categories.addAll(db.findCategoriesWithSuffix(query, 50));
			return categories;
		});
	}

	@Override
	public List<Category> getChildItems(Category parent) throws Exception {
		// A null parent or a non-positive id means the root, 0. Passing true asks for
		// grandchildren too.
		int parentId = parent != null && parent.id > 0 ? parent.id : 0;
		return performReadOperation(db -> db.getChildCategories(parentId, true));
	}

	@Override
	public List<Category> getItems(int[] ids) throws Exception {
		return performReadOperation(db -> db.getCategories(ids));
	}

	@Override
	public List<Category> getAllItems() throws Exception {
		// Uses the same child query from root 0 but with includeGrands false.
		return performReadOperation(db -> db.getChildCategories(0, false));
	}

	@Override
	public Map<Integer, Integer> findParentCategoryIds(Set<Integer> ids) throws Exception {
		return performReadOperation(db -> db.findParentCategoryIds(ids));
	}

	@Override
	public List<Category> getChildCategories(int parentCategoryId, boolean includeGrands) throws Exception {
		return performReadOperation(db -> db.getChildCategories(parentCategoryId, includeGrands));
	}

	@Override
	public String getCategoryTitle(int categoryId) throws Exception {
		Category category = getCategory(categoryId);
		return category == null ? null : category.name;
	}

	private Category getCachedCategory(int id) {
		return cache.get(id);
	}

	private void addCategoryToCache(int id, Category category) {
		cache.put(id, category);
	}

	@Override
	public String getCategorySlug(int id) throws Exception {
		Category category = getCategory(id);
		return category == null ? null : category.slug;
	}

	@Override
	public float getCategoryTargetPrice(int categoryId) throws Exception {
		Category category = getCategory(categoryId);
		// Unknown or non-positive ids give 0.01f instead of 0.
		return category == null ? 0.01f : category.targetPrice;
	}

	@Override
	public int getParentCategoryId(int id) throws Exception {
		// Ids of 0 or below give 0 without a lookup. An unknown category also gives 0, the same as
		// a top-level one.
		return id <= 0 ? 0 : Optional.ofNullable(getCategory(id)).map(c -> c.parentId).orElse(0);
	}

	@Override
	public int getTopCategoryId(int id) throws Exception {
		if (id <= 0)
			return 0;
		int parentId = getParentCategoryId(id);
		// Walks up one parent per recursive call until a category has no parent. For example, if 5
		// has parent 2 and 2 has parent 0, getTopCategoryId(5) returns 2.
		return parentId <= 0 ? id : getTopCategoryId(parentId);
	}

	@Override
	public int getCategoryId(String slug) throws Exception {
		// A null or empty slug gives 0 without opening the database.
		return slug == null || slug.isEmpty()
				? 0
				: performReadOperation(db -> db.getCategoryId(slug));
	}

	@Override
	public List<Category> getItemPath(Category categoryInfo) throws Exception {
		// A top-level category has no ancestors, so an empty list is returned at once.
		if (categoryInfo.parentId <= 0)
			return Collections.emptyList();

		// Caps the walk at 10 ancestors so that a parent chain that loops back on itself cannot
		// spin forever.
		int recursionLimit = 10;
		List<Category> path = new ArrayList<>();
		while (true) {
			categoryInfo = getCategory(categoryInfo.parentId);
			if (categoryInfo == null)
				break;
			// Inserting at index 0 puts the root first. If 9 has parent 7, and 7 has parent 3, and
			// 3 has parent 0, the path for 9 is [3, 7], without 9 itself.
			path.add(0, categoryInfo);
			if (--recursionLimit <= 0) {
				// Reaching the cap is logged as a non-fatal event, and the partial path built so
				// far is returned.
				JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException("Categories dependency cycle found")));
				break;
			}
			if (categoryInfo.parentId <= 0)
				break;
		}
		return path;
	}

	@Override
	public boolean isValidCategoryId(int categoryId) throws Exception {
		return categoryId > 0 && getCategory(categoryId) != null;
	}

	@Override
	public Category getItem(int categoryId) throws Exception {
		return getCategory(categoryId);
	}

	@Override
	public Category getCategory(int id) throws Exception {
		if (id <= 0)
			return null;

		Category category = getCachedCategory(id);

		// Misses are not cached, so an id that is absent from the database is queried again on
		// every call.
		if (category == null) {
			category = performReadOperation(db -> db.getCategory(id));
			if (category != null) {
				addCategoryToCache(id, category);
			}
		}

		return category;
	}


	@Override
	public Set<Integer> getReadOnlyCategoryIds(Context context) {
		try {
			String readOnlyString = Prefs.settings(context).getString("cat_read_only", null);
			// The preference holds a JSON array of ints. If it is missing or malformed, the catch
			// returns null rather than an empty set.
			JSONArray json = new JSONArray(readOnlyString);
			Set<Integer> ids = new HashSet<>();
			for (int i = json.length() - 1; i >= 0; --i) {
				ids.add(json.getInt(i));
			}
			return ids;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
