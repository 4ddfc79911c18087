package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * The quality poll figures of an agent (the request's id), as the KPI summary hands them on.
 */
public class AgentKPIQualityPollPage extends BaseAgentPage {

    public AgentKPIQualityPollPage() {
        layout = R.layout.fragment_agent_kpi_quality_poll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), requestFigures());
    }

    @Override
    protected CharSequence getTitle() {
        return "Quality poll";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
