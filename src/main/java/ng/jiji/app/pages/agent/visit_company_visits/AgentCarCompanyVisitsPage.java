package ng.jiji.app.pages.agent.visit_company_visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.app.R;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.views.bars.AppTab;

import org.json.JSONObject;

public class AgentCarCompanyVisitsPage extends BaseAgentPage {

	public AgentCarCompanyVisitsPage() {
		this.layout = R.layout.fragment_agent_car_company_visits;
	}

	CompanyInfo company;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Extra data must be a CompanyInfo. Its visits are copied into the request data, which the
		// adapter reads on every call.
		company = (CompanyInfo) request.getExtraData();
		request.setData(company.getVisits());

		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setDividerHeight(0);

		LayoutInflater wrapper_inflater = LayoutInflater.from(getContext());
		View offset = wrapper_inflater.inflate(R.layout.top_menu_offset, listView,false);
		// Non-selectable header that keeps the first row clear of the top menu. ListView adds it
		// ahead of the adapter rows, so adapter positions still start at 0.
		listView.addHeaderView(offset, null, false);

		final CompanyEventsAdapter adapter = new CompanyEventsAdapter(wrapper_inflater);
		listView.setAdapter(adapter);
	}

	@Override
	protected CharSequence getTitle() {
		// Falls back to "Company" when the title is asked for before onViewCreated sets company.
		return "Visits to " + (company == null ? "Company" : company.title());
	}

	@Override
	protected AppTab getBottomBarTab() {
		return AppTab.AGENT_VISITS;
	}

	@Override
	public String getPageName() {
		return "Agent";
	}

	private class CompanyEventsAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public CompanyEventsAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return request.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return request.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_agent_car_company_visit, parent, false);
			if (convertView == null)
				return null;

			final JSONObject item = (JSONObject) request.getData().get(position);

			// Title and date each sit in their own try, so a bad field in one does not stop the
			// other from being set.
			try {
				TextView textView = (TextView) convertView.findViewById(R.id.adTitle);
				textView.setText(item.getString("comment"));
				boolean available = !item.isNull("potential");
				// Only a non-null "medium" potential gets drawable m. Everything else gets l.
				textView.setCompoundDrawablesWithIntrinsicBounds(available & item.getString("potential").equals("medium")
						? R.drawable.m : R.drawable.l, 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				TextView textView = (TextView) convertView.findViewById(R.id.adDate);
				// Each comma in the date starts a new line, so "12 May, 10:30" shows as two lines.
				textView.setText(item.getString("date").replace(',','\n'));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
