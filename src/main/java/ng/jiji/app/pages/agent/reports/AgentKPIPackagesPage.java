package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * The packages an agent (the request's id) sold, as the KPI summary hands them on.
 */
public class AgentKPIPackagesPage extends BaseAgentPage {

    public AgentKPIPackagesPage() {
        layout = R.layout.fragment_agent_kpi_packages;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), requestFigures());
    }

    @Override
    protected CharSequence getTitle() {
        return "Packages";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
