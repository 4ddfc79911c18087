package ng.jiji.app.pages.agent.visit_company;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.agent.entities.CompanyVisitInfo;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.service.jobs.AgentsRegularUploadJob;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * A company the agent visits (the request's id is its server id): its info, events, paid
 * services, last visits and discount. The agent records a visit (comment and potential) and
 * plans the next one; both are kept in AgentDB and uploaded by AgentsRegularUploadJob, started
 * at once.
 */
public class AgentCarCompanyPage extends BaseAgentPage implements View.OnClickListener {

    private CompanyInfo company;
    private CompanyInfoViewHolder holder;
    private TextView visitDate;
    private EditText visitComment;
    private RadioButton mediumRating;

    public AgentCarCompanyPage() {
        layout = R.layout.fragment_agent_car_company;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        holder = new CompanyInfoViewHolder(view, this);
        visitDate = view.findViewById(R.id.visitDate);
        visitComment = view.findViewById(R.id.visitComment);
        mediumRating = view.findViewById(R.id.mediumRating);
        holder.fillDiscounts(request.getParams() == null ? null : new CompanyVisitInfo(request.getParams()));

        if (request.getExtraData() instanceof CompanyInfo) {
            showCompany((CompanyInfo) request.getExtraData());
        } else {
            loadCompany();
        }
    }

    private void showCompany(CompanyInfo companyInfo) {
        company = companyInfo;
        request.setExtraData(companyInfo);
        holder.fillCompany(getContext(), companyInfo, this);
        callbacks.topbar().setTitle(getTitle());
    }

    private void loadCompany() {
        callbacks.progressShow(R.string.loading_company);
        JijiApp.app().getApiCrm().agentCarCompany(request.getId(), (result, status) -> {
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handleError(status, result)) {
                return;
            }
            if (status == Status.S_OK && result != null) {
                try {
                    showCompany(new CompanyInfo(result.getJSONObject("result")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (company == null) {
            super.onClick(view);
        } else if (id == R.id.companyPhone) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + view.getTag())));
        } else if (id == R.id.companyEvents || id == R.id.companyAllEvents) {
            open(RequestBuilder.makeAgentCarCompanyEvents(company));
        } else if (id == R.id.companyVisits || id == R.id.all_visits) {
            open(RequestBuilder.makeAgentCarCompanyVisits(company));
        } else if (id == R.id.company_create_invoice) {
            open(RequestBuilder.makeAgentCompanyCreateInvoice((int) company.getId(),
                    company.getInfo().optInt("user_id"), company.title()));
        } else if (id == R.id.visitDate) {
            pickVisitDate();
        } else if (id == R.id.appointVisit) {
            AgentDB db = new AgentDB(getApplicationContext());
            db.scheduleVisitOffline((int) company.getId(), JSON.obj(
                    "company_id", company.getId(),
                    "date_next_visit", visitDate.getText().toString()));
            db.close();
            uploadVisits(R.string.agent_visit_scheduled);
        } else if (id == R.id.saveVisit) {
            AgentDB db = new AgentDB(getApplicationContext());
            db.visitDoneOffline((int) company.getId(), JSON.obj(
                    "company_id", company.getId(),
                    "date", DateUtils.yyyymmdd(),
                    "comment", visitComment.getText().toString(),
                    "potential", mediumRating.isChecked() ? "medium" : "low"));
            db.close();
            visitComment.setText(null);
            uploadVisits(R.string.agent_visit_saved);
        } else {
            super.onClick(view);
        }
    }

    private void pickVisitDate() {
        Calendar date = GregorianCalendar.getInstance();
        new DatePickerDialog(getContext(), (picker, year, month, day) ->
                visitDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    private void uploadVisits(int message) {
        showInstantMessage(1000, message);
        new Thread(new AgentsRegularUploadJob(getApplicationContext())).start();
    }

    @Override
    protected CharSequence getTitle() {
        return company == null ? "Company" : company.title();
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_VISITS;
    }
}
