package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * The agent's KPI progress, as the KPI summary hands it on.
 */
public class AgentKPIProgressPage extends BaseAgentPage {

    public AgentKPIProgressPage() {
        layout = R.layout.fragment_agent_kpi_progress;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), requestFigures());
    }

    @Override
    protected CharSequence getTitle() {
        return "KPI progress";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
