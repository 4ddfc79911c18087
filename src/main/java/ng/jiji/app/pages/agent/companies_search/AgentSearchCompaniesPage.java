package ng.jiji.app.pages.agent.companies_search;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyParser;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

/**
 * Joins an existing company: the agent enters its id, the company is fetched from the CRM, kept
 * among the agent's companies and opened.
 */
public class AgentSearchCompaniesPage extends BaseAgentPage implements View.OnClickListener {

    private EditText searchBar;

    public AgentSearchCompaniesPage() {
        layout = R.layout.fragment_agent_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBar = view.findViewById(R.id.search_bar);
        view.findViewById(R.id.add_existing_company).setOnClickListener(this);
        searchBar.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
                joinCompany(textView.getText().toString());
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_existing_company) {
            joinCompany(searchBar.getText().toString());
        } else {
            super.onClick(view);
        }
    }

    private void joinCompany(String text) {
        long companyId;
        try {
            companyId = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            showInstantMessage(2000, "Enter the company's ID");
            return;
        }
        callbacks.hideSoftKeyboard();
        callbacks.progressShow(R.string.loading_company);
        JijiApp.app().getApiCrm().agentCompany(companyId, (result, status) -> {
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handleError(status, result)) {
                return;
            }
            Company company = status == Status.S_OK && result != null
                    && "ok".equals(JSON.optString(result, "status", "error"))
                    ? CompanyParser.parseCompany(result.optJSONObject("result"))
                    : null;
            if (company == null) {
                showInstantMessage(2000, JSON.optString(result, "error", "Company not found"));
                return;
            }
            AgentDB db = new AgentDB(getApplicationContext());
            db.updateRealCompanies(Lists.newArrayList(company), true);
            db.close();
            getRouter().openWithAnim(RequestBuilder.makeCompanyAds(company.getOfflineId()), NavigationParams.REPLACE());
        });
    }

    @Override
    protected CharSequence getTitle() {
        return "Join Company";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_COMPANIES;
    }
}
