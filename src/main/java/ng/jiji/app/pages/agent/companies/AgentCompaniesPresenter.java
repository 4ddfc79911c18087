package ng.jiji.app.pages.agent.companies;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.config.AgentPrefs;
import ng.jiji.app.pages.agent.companies.model.AgentCompaniesModel;
import ng.jiji.app.pages.agent.companies.view.IAgentCompaniesView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.IMap;

/**
 * The agent's companies: shows the local ones page by page (or those matching the search
 * filter), and synchronizes them with the server, page by page, on request or when they never
 * were.
 */
public class AgentCompaniesPresenter extends BasePresenter<IAgentCompaniesView> {

    private static final int PAGE_SIZE = 20;
    private static final String STATE_FILTER = "companies_filter";

    private final AgentCompaniesModel model;

    private String filter;
    private int localCount = 0;
    private boolean hasMoreLocal = true;

    private boolean isLoadingRemote = false;
    private int remoteOffset = 0;
    private final Set<Long> syncedIds = new HashSet<>();

    public AgentCompaniesPresenter(IAgentCompaniesView view) {
        super(view);
        model = new AgentCompaniesModel(view.callbacks());
    }

    public void setInitialData(PageRequest request, Bundle state) {
        if (state != null) {
            filter = state.getString(STATE_FILTER);
        }
    }

    public void saveListState(IMap state) {
        if (filter != null) {
            state.put(STATE_FILTER, filter);
        }
    }

    public void present() {
        view.showAgentProfile(JijiApp.app().getProfileManager().getProfile());
        long syncTime = AgentPrefs.getCompaniesSynchronizationTime(view.getApplicationContext());
        if (syncTime > 0) {
            view.showLastSyncTime(DateUtils.format(syncTime, "HH:mm MMM dd, yyyy"));
        }
        showLocalCompanies();
        if (syncTime == 0) {
            loadMoreRemoteCompanies(true);
        }
    }

    private void showLocalCompanies() {
        if (filter != null) {
            model.searchLocalCompanies(filter, (companies, success, hasMore) -> {
                hasMoreLocal = false;
                view.showMoreCompanies(companies, true);
            });
        } else {
            loadMoreLocalCompanies(true);
        }
    }

    /**
     * A null or empty filter shows all local companies again.
     */
    public void setLocalCompaniesFilter(String text) {
        filter = text == null || text.trim().isEmpty() ? null : text.trim();
        showLocalCompanies();
    }

    /**
     * The next page of local companies; with replace, the first page in place of those shown.
     */
    public void loadMoreLocalCompanies(boolean replace) {
        if (filter != null || (!replace && !hasMoreLocal)) {
            return;
        }
        if (replace) {
            localCount = 0;
        }
        model.loadMoreLocalCompanies(localCount, PAGE_SIZE, (companies, success, hasMore) -> {
            localCount += companies.size();
            hasMoreLocal = hasMore;
            if (!isFinishing()) {
                view.showMoreCompanies(companies, replace);
            }
        });
    }

    /**
     * Downloads the agent's companies page after page and stores them; once the last page is in,
     * the uploaded companies the server no longer lists are removed and the list is shown again.
     */
    public void loadMoreRemoteCompanies(boolean fromStart) {
        if (isLoadingRemote && fromStart) {
            return;
        }
        if (fromStart) {
            remoteOffset = 0;
            syncedIds.clear();
        }
        isLoadingRemote = true;
        view.setRemoteLoadingState(true, syncedIds.size(), 0);
        model.getRemoteCompanies(remoteOffset, (companies, success, hasMore) -> {
            if (isFinishing()) {
                isLoadingRemote = false;
                return;
            }
            if (!success || companies == null) {
                isLoadingRemote = false;
                view.setRemoteLoadingState(false, syncedIds.size(), 0);
                return;
            }
            model.storeCompaniesLocally(companies);
            int known = syncedIds.size();
            for (Company company : companies) {
                syncedIds.add(company.getRealId());
            }
            remoteOffset += companies.size();
            // a page that brings no new company ends the sync too
            if (hasMore && syncedIds.size() > known) {
                loadMoreRemoteCompanies(false);
                return;
            }
            finishRemoteLoading();
        });
    }

    private void finishRemoteLoading() {
        model.removeAllCompaniesButList(syncedIds);
        long now = System.currentTimeMillis();
        AgentPrefs.setCompaniesSynchronizationTime(view.getApplicationContext(), now);
        isLoadingRemote = false;
        view.setRemoteLoadingState(false, syncedIds.size(), syncedIds.size());
        view.showLastSyncTime(DateUtils.format(now, "HH:mm MMM dd, yyyy"));
        view.showInstantMessage(2000, R.string.agent_synchronized_companies_tmpl, syncedIds.size());
        showLocalCompanies();
    }
}
