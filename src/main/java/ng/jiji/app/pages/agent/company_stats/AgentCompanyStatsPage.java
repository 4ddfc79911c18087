package ng.jiji.app.pages.agent.company_stats;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;
import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.app.views.bars.AppTab;

/**
 * How often the adverts of a company (the request's extra data) were viewed: its figures, then a
 * row for each of its downloaded adverts with its views.
 */
public class AgentCompanyStatsPage extends BaseAgentPage {

    private Company company;

    public AgentCompanyStatsPage() {
        layout = R.layout.fragment_agent_company_stats;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        company = (Company) request.getExtraData();
        LinearLayout figures = view.findViewById(R.id.figures);
        showFigures(figures, company.getData().optJSONObject("stats"));

        AgentDB db = new AgentDB(getApplicationContext());
        List<AgentAd> ads = db.getCompanyAds(company.getOfflineId());
        db.close();
        if (ads.isEmpty()) {
            addRow(figures, "No adverts downloaded yet", null);
        }
        for (AgentAd ad : ads) {
            addRow(figures, ad.getTitle(), ad.data.optInt("views", 0) + " views");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Ads views" + (company == null ? "" : ": " + company.name());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_COMPANIES;
    }
}
