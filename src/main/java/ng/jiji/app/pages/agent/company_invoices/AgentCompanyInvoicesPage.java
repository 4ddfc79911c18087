package ng.jiji.app.pages.agent.company_invoices;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyParser;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The invoices of a company (the request's extra data): those it holds are shown at once, and
 * again once the company has been reloaded from the CRM; a button creates a new one.
 */
public class AgentCompanyInvoicesPage extends BaseAgentPage implements View.OnClickListener {

    private Company company;
    private LinearLayout figures;

    public AgentCompanyInvoicesPage() {
        layout = R.layout.fragment_agent_company_invoices;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        company = (Company) request.getExtraData();
        figures = view.findViewById(R.id.figures);
        view.findViewById(R.id.company_create_invoice).setOnClickListener(this);
        showInvoices();
        JijiApp.app().getApiCrm().agentCompany(company.getRealId(), (result, status) -> {
            if (handleError(status, result)) {
                return;
            }
            if (status == Status.S_OK && result != null
                    && "ok".equals(JSON.optString(result, "status", "error"))) {
                CompanyParser.parseExtraCompanyData(company, result.optJSONObject("result"));
                showInvoices();
            }
        });
    }

    private void showInvoices() {
        figures.removeAllViews();
        JSONObject invoices = new JSONObject();
        try {
            invoices.put("invoices", company.getData().optJSONArray("invoices"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (invoices.optJSONArray("invoices") == null || invoices.optJSONArray("invoices").length() == 0) {
            addRow(figures, "No invoices yet", null);
        } else {
            showFigures(figures, invoices);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.company_create_invoice) {
            open(RequestBuilder.makeAgentCompanyCreateInvoice(company));
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Invoices" + (company == null ? "" : ": " + company.name());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_COMPANIES;
    }
}
