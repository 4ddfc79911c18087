package ng.jiji.app.pages.agent.companies.view;

import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.profile.Profile;

/**
 * Implemented by the page and driven by the presenter.
 */
public interface IAgentCompaniesView extends IBasePageView {

	// show agent fetched profile information, set "join company" button depending on whether the profile is an agent
	void showAgentProfile(Profile profile);

	/** show/replace loaded companies list
	 *  @param companies - list of loaded companies
	 *  @param replace - when true, replace already loaded items with @companies, else append them */
	void showMoreCompanies(List<Company> companies, boolean replace);

	/** show remote companies synchronisation state */
	void setRemoteLoadingState(boolean loading, int currentCompany, int totalCompanies);

	/**
	 * serverTime is shown as given, as the second line of the page title.
	 */
	void showLastSyncTime(String serverTime);
}
