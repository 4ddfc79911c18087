package ng.jiji.app.pages.agent.company_create_invoice;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Iterator;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;

import org.json.JSONObject;

/**
 * The invoice packages the CRM offers for a company (the request's id; its owner in the region
 * slot, its name in extra), as the router loaded them into the request's params: a row of name
 * and price each, whose tap opens the package's payment page, which makes the company's invoice.
 */
public class AgentCompanyCreateInvoicePage extends BaseAgentPage {

    public AgentCompanyCreateInvoicePage() {
        layout = R.layout.fragment_agent_company_create_invoice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout figures = view.findViewById(R.id.figures);
        JSONObject packages = request.getParams() == null ? null : request.getParams().optJSONObject("packages");
        if (packages == null) return;
        Iterator<String> keys = packages.keys();
        while (keys.hasNext()) {
            PremiumServiceItem item = PremiumParser.parsePremiumServiceItem(packages.optJSONObject(keys.next()));
            addRow(figures, item.getTitle(), item.getPriceText()).setOnClickListener(v ->
                    open(RequestBuilder.makeBuyPackage(item, PickerOrigin.PREMIUM_PACKAGES)));
        }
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
