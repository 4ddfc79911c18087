package ng.jiji.app.pages.agent.reports;

import ng.jiji.app.R;

/**
 * The quality poll figures of an agent (the request's id), as the KPI summary hands them on.
 */
public class AgentKPIQualityPollPage extends AgentKPIFiguresPage {

    public AgentKPIQualityPollPage() {
        layout = R.layout.fragment_agent_kpi_quality_poll;
    }

    @Override
    protected CharSequence getTitle() {
        return "Quality poll";
    }
}
