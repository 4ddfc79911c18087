/*
 * Loads agent companies from the local AgentDB, either page by page or by a text search, or from
 * the CRM API by offset, and passes each result to an ICompaniesLoadedListener. It also writes
 * fetched companies back to the database and removes local rows whose ids are not in a given set.
 * Every database call opens a new AgentDB from the application context and closes it before
 * returning, so no connection is kept between calls. With a null listener a load still runs, but
 * no result is delivered.
 */
package ng.jiji.app.pages.agent.companies.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyParser;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;

public class AgentCompaniesModel {

	private NavigateCallbacks callbacks;
	private Context appContext;

	/**
	 * The application context is taken once. The same callbacks later decide whether a remote
	 * response counts as an error.
	 */
	public AgentCompaniesModel(NavigateCallbacks callbacks){
		this.callbacks = callbacks;
		appContext = callbacks.getApplicationContext();
	}

	public void loadMoreLocalCompanies(int offset, int limit, ICompaniesLoadedListener listener){
		AgentDB db = new AgentDB(appContext);
		List<Company> companies = db.getCompanies(limit, offset);
		db.close();

		if (listener != null){
			// The more flag is true only for a full page. With limit 20, 20 rows give true; 15
			// rows or an empty result give false.
			listener.onCompaniesLoaded(companies, true,
				!companies.isEmpty() && companies.size() >= limit);
		}
	}

	public void searchLocalCompanies(String query, ICompaniesLoadedListener listener){
		AgentDB db = new AgentDB(appContext);
		List<Company> companies = db.searchCompanies(query);
		db.close();

		// Search results are not paged, so the more flag is always false here.
		if (listener != null)
			listener.onCompaniesLoaded(companies, true, false);
	}

	public void getRemoteCompanies(int offset, ICompaniesLoadedListener listener){
		JijiApp.app().getApiCrm().agentCompanies(offset, (result, status) -> {
			// If callbacks are absent or handleError returns true, the else branch reports null
			// with the third flag true. Otherwise a status other than ok ends with null and both
			// flags false; a missing status counts as ok.
			if (callbacks != null && !callbacks.handleError(status, result)){
				// An exception while reading the status is only printed, and parsing continues.
				try {
					String loadStatus = JSON.optString(result, "status", "ok");
					if (!"ok".equals(loadStatus)){
						if (listener != null) listener.onCompaniesLoaded(null, false, false);
						return;
					}
				} catch (Exception e){ e.printStackTrace(); }
			} else {
				if (listener != null) listener.onCompaniesLoaded(null, false, true);
				return;
			}

			List<Company> companies = new ArrayList<>();
			try {
				// Any exception while reading the result array or an item reports failure with
				// null. Items the parser returns as null are dropped instead.
				JSONArray companiesList = result.getJSONArray("result");
				for (int i = 0; i < companiesList.length(); ++i){
					Company company = CompanyParser.parseCompany(companiesList.getJSONObject(i));
					if (company != null) companies.add(company);
				}
			} catch (Exception e){
				if (listener != null) listener.onCompaniesLoaded(null, false, false);
				return;
			}

			// Another page is signalled only when this page is non-empty and has_more is true; a
			// missing has_more counts as false.
			if (listener != null){
				listener.onCompaniesLoaded(companies, true,
					!companies.isEmpty() && result.optBoolean("has_more", false));
			}
		});
	}

	public int storeCompaniesLocally(List<Company> remoteCompanies){
		AgentDB db = new AgentDB(appContext);
		// Returns the count that updateRealCompanies reports.
		int count = db.updateRealCompanies(remoteCompanies, true);
		db.close();

		return count;
	}

	public void removeAllCompaniesButList(Collection<Long> companiesIds) {
		AgentDB db = new AgentDB(appContext);
		db.removeCompaniesNotWithinList(companiesIds);
		db.close();
	}
}
