package ng.jiji.app.pages.agent.reports;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

/**
 * The KPI summary of the car and property departments' agents: the figures the CRM computed,
 * with buttons to the progress, packages and quality poll parts of it and, for a team lead's own
 * summary, to the team's report. The request's id is the agent shown (0 for oneself).
 */
public class AgentKPISummaryPage extends BaseAgentPage implements View.OnClickListener {

    private JSONObject summary;

    public AgentKPISummaryPage() {
        layout = R.layout.fragment_agent_kpi_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        summary = requestFigures();
        if (summary == null) summary = new JSONObject();
        showFigures(view.findViewById(R.id.figures), summary);

        showButton(view, R.id.kpi_progress, summary.optJSONObject("progress") != null);
        showButton(view, R.id.kpi_packages, summary.optJSONObject("packages") != null);
        showButton(view, R.id.kpi_quality_poll, summary.optJSONObject("quality_poll") != null);
        showButton(view, R.id.kpi_team, request.getId() <= 0
                && JijiApp.app().getProfileManager().isAgentTeamlead());
    }

    private void showButton(View root, int id, boolean visible) {
        View button = root.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.kpi_progress) {
            open(RequestBuilder.makeAgentKPIProgress(summary.optJSONObject("progress")));
        } else if (id == R.id.kpi_packages) {
            open(RequestBuilder.makeAgentKPIPackages(request.getId(), summary.optJSONObject("packages")));
        } else if (id == R.id.kpi_quality_poll) {
            open(RequestBuilder.makeAgentKPIQualityPoll(request.getId(), summary.optJSONObject("quality_poll")));
        } else if (id == R.id.kpi_team) {
            openTeamReport();
        } else {
            super.onClick(view);
        }
    }

    private void openTeamReport() {
        callbacks.progressShow(R.string.loading);
        JijiApp.app().getApiCrm().agentTeamleadReport(null, (result, status) -> {
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handleError(status, result)) {
                return;
            }
            if (status == Status.S_OK && result != null) {
                JSONObject report = result.optJSONObject("result");
                open(RequestBuilder.makeAgentKPITeam(report != null ? report : result));
            }
        });
    }

    @Override
    protected CharSequence getTitle() {
        return "KPI";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_REPORTS;
    }
}
