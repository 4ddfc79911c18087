package ng.jiji.app.pages.agent.visit_companies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyVisitInfo;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.app.views.bars.AppTab;

/**
 * The companies to visit: the agent's uploaded companies; a row opens the company's visit page.
 */
public class AgentCarCompaniesPage extends BaseAgentPage {

    private final List<Company> companies = new ArrayList<>();

    public AgentCarCompaniesPage() {
        layout = R.layout.fragment_agent_car_companies;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        companies.clear();
        AgentDB db = new AgentDB(getApplicationContext());
        for (Company company : db.searchCompanies(null)) {
            if (company.getRealId() > 0) companies.add(company);
        }
        db.close();

        ListView list = view.findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return companies.size();
            }

            @Override
            public Object getItem(int position) {
                return companies.get(position);
            }

            @Override
            public long getItemId(int position) {
                return companies.get(position).getRealId();
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = inflater.inflate(R.layout.item_agent_car_company_event, parent, false);
                }
                Company company = companies.get(position);
                ((TextView) row.findViewById(R.id.adTitle)).setText(company.name());
                ((TextView) row.findViewById(R.id.adDate)).setText(company.getDateCreated());
                return row;
            }
        });
        list.setOnItemClickListener((parent, row, position, id) -> {
            Company company = companies.get(position);
            open(RequestBuilder.makeAgentCarCompany(company.getRealId(), new CompanyVisitInfo(company.getData())));
        });
    }

    @Override
    protected CharSequence getTitle() {
        return "Visits";
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_VISITS;
    }
}
