package ng.jiji.app.pages.agent.company_create_invoice;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * The invoice packages the CRM offers for a company (the request's id; its owner in the region
 * slot, its name in extra), as the router loaded them into the request's params.
 */
public class AgentCompanyCreateInvoicePage extends BaseAgentPage {

    public AgentCompanyCreateInvoicePage() {
        layout = R.layout.fragment_agent_company_create_invoice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), request.getParams());
    }

    @Override
    protected CharSequence getTitle() {
        return "New invoice" + (request == null || request.getExtra() == null ? "" : ": " + request.getExtra());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_COMPANIES;
    }
}
