package ng.jiji.app.pages.agent.reports;

import ng.jiji.app.R;

/**
 * The agent's KPI progress, as the KPI summary hands it on.
 */
public class AgentKPIProgressPage extends AgentKPIFiguresPage {

    public AgentKPIProgressPage() {
        layout = R.layout.fragment_agent_kpi_progress;
    }

    @Override
    protected CharSequence getTitle() {
        return "KPI progress";
    }
}
