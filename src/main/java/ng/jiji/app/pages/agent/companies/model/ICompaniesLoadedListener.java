package ng.jiji.app.pages.agent.companies.model;

import java.util.List;

import ng.jiji.agent.entities.Company;

/**
 * Gets the companies AgentCompaniesModel loaded.
 */
public interface ICompaniesLoadedListener {

    /**
     * @param companies the loaded companies, null when loading failed
     * @param success   whether they could be loaded
     * @param hasMore   whether more can be loaded after them (after a failure: whether it was
     *                  a network or handled error, worth retrying)
     */
    void onCompaniesLoaded(List<Company> companies, boolean success, boolean hasMore);
}
