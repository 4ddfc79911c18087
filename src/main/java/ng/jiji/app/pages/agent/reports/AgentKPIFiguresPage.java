package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

/**
 * Base of the reports tab's pages that show the figures their request holds.
 */
public abstract class AgentKPIFiguresPage extends BaseAgentPage {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFigures(view.findViewById(R.id.figures), requestFigures());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
