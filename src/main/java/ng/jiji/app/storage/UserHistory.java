/*
 * Keeps the user's search queries and viewed ads in HistoryDB and serves them to autocomplete.
 * Instance methods go through BaseDBOperable's read and write operations and let exceptions
 * propagate. The static helpers take a Context, build a short-lived UserHistory or HistoryDB for
 * each call and deal with errors themselves. Search suggestions are not stored locally: they come
 * from the app's API.
 */
package ng.jiji.app.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.storage.dbs.HistoryDB;
import ng.jiji.autocomplete.IAutoCompleteRepository;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.db.BaseDBOperable;

import org.json.JSONObject;

public final class UserHistory extends BaseDBOperable<HistoryDB> implements IAutoCompleteRepository {

	@Inject
	public UserHistory(Context appContext) {
		super(new HistoryDB(appContext));
	}

	@Override
	public JSONObject getSearchSuggestions(String query, Map<String, String> params) {
		// Returns only the data part of the API response; HistoryDB is neither read nor written
		// here.
		return JijiApp.app().getApi().getSearchSuggestions(query, params).data;
	}

	public void adViewed(AdItem ad) throws Exception {
		performWriteOperation(db -> db.adViewed(ad));
	}

	public void adViewed(Ad ad) throws Exception {
		performWriteOperation(db -> db.adViewed(ad));
	}

	/**
	 * Each call creates a fresh UserHistory and prints, rather than rethrows, any Exception, so a
	 * failed write does not reach the caller.
	 */
	public static void adViewed(Context context, AdItem ad) {
		try {
			new UserHistory(context).adViewed(ad);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void adViewed(Context context, Ad ad) {
		try {
			new UserHistory(context).adViewed(ad);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<String> getLatestUserSearches(int count) throws Exception {
		return performReadOperation(db -> db.lastSearches(count));
	}

	/**
	 * On failure the caller gets an empty, immutable list instead of an exception.
	 */
	public static List<String> getLastSearches(Context context, int count) {
		try {
			return new UserHistory(context).getLatestUserSearches(count);
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	public static void addSearchText(Context context, String text) {
		// Opens HistoryDB directly instead of through BaseDBOperable and closes it in finally even
		// when addSearch throws. An exception from addSearch still propagates, while one from
		// close is only printed.
		HistoryDB storage = null;
		try {
			storage = new HistoryDB(context);
			storage.addSearch(text);
		} finally {
			if (storage != null) {
				try {
					storage.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void clearSearchAndViewHistory(Context context) {
		HistoryDB storage = null;
		try {
			// Searches are cleared before views, and if clearSearches throws, clearViews does not
			// run.
			storage = new HistoryDB(context);
			storage.clearSearches();
			storage.clearViews();
		} finally {
			if (storage != null) {
				try {
					storage.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void clearSearchHistory(Context context) {
		HistoryDB storage = null;
		try {
			storage = new HistoryDB(context);
			storage.clearSearches();
		} finally {
			if (storage != null) {
				try {
					storage.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void clearViewHistory(Context context) {
		HistoryDB storage = null;
		try {
			storage = new HistoryDB(context);
			storage.clearViews();
		} finally {
			if (storage != null) {
				try {
					storage.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<AdItem> getLastViews(int count, int offset) {
		try {
			return performReadOperation(db -> db.views(count, offset));
		} catch (Exception e) {
			// Failures are logged as non-fatal events, and an empty mutable list is returned in
			// place of an exception.
			JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
			return new ArrayList<>();
		}
	}

	public static List<AdItem> getLastViews(Context context, int count) {
		// Reads from offset 0.
		return new UserHistory(context).getLastViews(count, 0);
	}

	@Override
	public void removeSearch(String query) throws Exception {
		performWriteOperation(db -> db.removeSearch(query));
	}

}
