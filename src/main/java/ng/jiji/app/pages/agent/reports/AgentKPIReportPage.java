package ng.jiji.app.pages.agent.reports;

import ng.jiji.app.R;

/**
 * The KPI report of an agent outside the car and property departments, as the CRM computed it.
 */
public class AgentKPIReportPage extends AgentKPIFiguresPage {

    public AgentKPIReportPage() {
        layout = R.layout.fragment_agent_kpi_report;
    }

    @Override
    protected CharSequence getTitle() {
        return "KPI report";
    }
}
