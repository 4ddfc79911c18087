package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * The KPI report of an agent outside the car and property departments, as the CRM computed it.
 */
public class AgentKPIReportPage extends BaseAgentPage {

    public AgentKPIReportPage() {
        layout = R.layout.fragment_agent_kpi_report;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), requestFigures());
    }

    @Override
    protected CharSequence getTitle() {
        return "KPI report";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
