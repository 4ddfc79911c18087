package ng.jiji.app.pages.agent.reports;

import ng.jiji.app.R;

/**
 * The packages an agent (the request's id) sold, as the KPI summary hands them on.
 */
public class AgentKPIPackagesPage extends AgentKPIFiguresPage {

    public AgentKPIPackagesPage() {
        layout = R.layout.fragment_agent_kpi_packages;
    }

    @Override
    protected CharSequence getTitle() {
        return "Packages";
    }
}
