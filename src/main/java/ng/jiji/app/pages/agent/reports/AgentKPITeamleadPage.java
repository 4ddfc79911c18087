package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

import org.json.JSONObject;

/**
 * A team lead's report: a row for each agent of the team with the agent's figures; a row opens
 * that agent's KPI summary.
 */
public class AgentKPITeamleadPage extends BaseAgentPage {

    public AgentKPITeamleadPage() {
        layout = R.layout.fragment_agent_kpi_team;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout figures = view.findViewById(R.id.figures);
        if (request.getData() == null) return;
        for (JSONObject agent : request.getData()) {
            View row = addRow(figures, agent.optString("name", ""), describe(agent));
            row.setOnClickListener(v ->
                    open(RequestBuilder.makeAgentKPISummary(agent.optInt("user_id"), agent)));
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Team" + (request == null || request.getExtra() == null ? "" : ": " + request.getExtra());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
