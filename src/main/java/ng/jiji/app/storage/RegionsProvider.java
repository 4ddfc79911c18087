/*
 * Region lookups for the app, read from the DicsDB dictionary database through BaseDBOperable's
 * performReadOperation. Parent links are memoised in the relations map, filled either in bulk by
 * precacheAllRelations or one at a time by getParentRegionId, and findRelatedRegions and
 * getRegionPath walk up the tree through that cache. A single last-fetched region is held in
 * cachedResponse, which getRegion fills and getRegionTitle also reads. In getRegion, getItem,
 * getRegionTitle, getRegionPath and getParentRegionId, ids of zero or below return early without a
 * database read.
 */
package ng.jiji.app.storage;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.config.Prefs;
import ng.jiji.app.storage.dbs.DicsDB;
import ng.jiji.db.BaseDBOperable;
import ng.jiji.regions.entities.Region;
import ng.jiji.regions.providers.IRegionsProvider;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ITreeItemProvider;

@Singleton
public class RegionsProvider extends BaseDBOperable<DicsDB>
		implements IRegionsProvider, ITreeItemProvider<Region> {

	/**
	 * Maps region id to parent id, and a parent of 0 ends every upward walk because the loops run
	 * only while the id is above 0. Nothing in this class removes entries.
	 */
	private final Map<Integer, Integer> relations = new HashMap<>();
	/**
	 * Holds only the most recently fetched non-null region, paired with its id; readers copy the
	 * field to a local first so the id and region they compare come from one pair.
	 */
	private Pair<Integer, Region> cachedResponse;
	private Context appContext;

	@Inject
	public RegionsProvider(Context appContext) {
		super(new DicsDB(appContext));
		this.appContext = appContext;
	}

	@Override
	public void precacheAllRelations() throws Exception {
		// Merges the database's full child-to-parent table into relations, overwriting entries
		// with the same key and keeping the others.
		relations.putAll(performReadOperation(DicsDB::getAllRegionParentIds));
	}

	@Override
	public Region getUserDefaultRegion() throws Exception {
		int regionId = Prefs.getRegion(appContext);
		// A stored id of zero or below yields null without a database read.
		return regionId > 0 ? getRegion(regionId) : null;
	}

	@Override
	public Map<Integer, String> findRegionTitles(Set<Integer> regionIds) throws Exception {
		return performReadOperation(db -> {
			return db.findRegionTitles(regionIds);
		});
	}

	@Override
	public Map<Integer, Integer> findRelatedRegions(Collection<Integer> regionIds) throws Exception {
		Map<Integer, Integer> result = new HashMap<>();
		// For each id, records child-to-parent links while walking upward, for example 12 -> 7 ->
		// 3 -> 0 adds 12=7, 7=3 and 3=0. deepLimit stops the walk after five links, so even a
		// chain that loops back on itself ends.
		for (int regionId : regionIds) {
			int deepLimit = 5;
			while (regionId > 0) {
				int parentRegion = getParentRegionId(regionId);
				result.put(regionId, parentRegion);
				if (--deepLimit == 0) break;
				regionId = parentRegion;
			}
		}
		return result;
	}

	@Override
	public String getRegionTitle(int regionId, String defaultTitle) throws Exception {
		if (regionId <= 0) {
			return defaultTitle;
		}
		// On a cache hit the name comes straight from the cached region; otherwise the database
		// supplies the title, or defaultTitle.
		Pair<Integer, Region> cachedResponse = this.cachedResponse;
		if (null != cachedResponse && null != cachedResponse.first
				&& regionId == cachedResponse.first
				&& null != cachedResponse.second) {
			return cachedResponse.second.name;
		}
		return performReadOperation(db -> db.getRegionTitleDef(regionId, defaultTitle));
	}

	@Override
	public List<String> getRegionPath(int regionId, final String countryName) throws Exception {
		if (regionId <= 0) {
			return Lists.newArrayList(countryName);
		}
		List<String> regionNames = new ArrayList<>(3);
		String name = countryName;
		// Walks from the region up to the root, child first, so region 12 under 7 under the root
		// gives [title(12), title(7)]. Only the first lookup gets countryName as its fallback
		// because name is cleared after it; later lookups pass a null default, and any null title
		// is left out.
		while (regionId > 0) {
			String regName = getRegionTitle(regionId, name);
			if (regName != null) {
				regionNames.add(regName);
			}
			name = null;
			regionId = getParentRegionId(regionId);
		}
		return regionNames;
	}

	/**
	 * Resolves a parent through the relations cache first; on a miss it reads the parent from the
	 * database and stores it, so repeated walks over one branch read each region from the database
	 * once.
	 */
	private int getParentRegionId(int regionId) throws Exception {
		if (regionId <= 0) {
			return 0;
		}
		Integer relatedRegion = relations.get(regionId);
		if (relatedRegion != null) {
			return relatedRegion;
		}
		return performReadOperation(db -> {
			int relation = db.getParentRegionId(regionId);
			relations.put(regionId, relation);
			return relation;
		});
	}

	@Override
	public List<Region> getItemPath(Region item) throws Exception {
		// Builds the ancestor chain root-first by inserting each parent at index 0, leaving out
		// the item itself. For example, an item under 7, which is under root region 3, yields [3,
		// 7]. The walk stops at a missing parent or after 10 ancestors.
		if (item.parentId <= 0) {
			return Collections.emptyList();
		}
		int deepLimit = 10;
		List<Region> regions = new ArrayList<>();
		while (item.parentId > 0) {
			item = getRegion(item.parentId);
			if (item == null) {
				break;
			}
			regions.add(0, item);
			if (--deepLimit <= 0) {
				break;
			}
		}
		return regions;
	}

	@Override
	public Region getItem(int id) throws Exception {
		if (id <= 0) {
			return null;
		}
		return getRegion(id);
	}

	@Override
	public List<Region> getItems(int[] ids) throws Exception {
		return performReadOperation(db -> db.getRegions(ids));
	}

	@Override
	public Region getRegion(final int regionId) throws Exception {
		if (regionId <= 0) {
			return null;
		}
		Pair<Integer, Region> cachedResponse = this.cachedResponse;
		if (null != cachedResponse
				&& regionId == cachedResponse.first) {
			return cachedResponse.second;
		}
		return performReadOperation(db -> {
			Region region = db.getRegion(regionId);
			if (region != null) {
				// Only a non-null lookup replaces the cache, so a miss leaves the previous region
				// cached.
				this.cachedResponse = new Pair<>(regionId, region);
			}
			return region;
		});
	}

	@Override
	public List<Region> search(String keyword) throws Exception {
		if (keyword == null) {
			return null;
		}
		return performReadOperation(db -> {
			// Prefix matches come first and suffix matches follow; each query is given a limit of
			// 50.
			List<Region> regions = db.findRegionsWithPrefix(keyword, 50);
			regions.addAll(db.findRegionsWithSuffix(keyword, 50));
			return regions;
		});
	}

	@Override
	public int getRegionId(String countryIsoName) throws Exception {
		if (countryIsoName == null || countryIsoName.isEmpty()) {
			// A null or empty ISO name returns -1 without a database read.
			return -1;
		}
		return performReadOperation(db -> db.getRegionId(countryIsoName));
	}

	@Override
	public List<Region> getAllItems() throws Exception {
		return performReadOperation(DicsDB::getAllRegions);
	}

	@Override
	public List<Region> getChildItems(Region parent) throws Exception {
		// A null parent asks for the children of id 0, the level whose regions have no parent.
		return performReadOperation(db -> db.getChildRegions(parent == null ? 0 : parent.id));
	}
}
