/*
 * Shows the events of one company in a list. onViewCreated takes a CompanyInfo from the request's
 * extra data and stores its events as the request's data. The inner adapter then reads that same
 * request data for the row count, the items and each row's text, so the events must be set before
 * the adapter is attached.
 */
package ng.jiji.app.pages.agent.visit_company_events;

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

public class AgentCarCompanyEventsPage extends BaseAgentPage {

	CompanyInfo company;

	public AgentCarCompanyEventsPage() {
		layout = R.layout.fragment_agent_car_company_events;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast assumes the request carries a CompanyInfo; any other extra data fails here.
		company = (CompanyInfo) request.getExtraData();
		request.setData(company.getEvents());

		ListView list = (ListView) view.findViewById(R.id.list);
		list.setDividerHeight(0);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The header is a non-selectable spacer, so ListView positions run one ahead of the
		// adapter's own indices.
		list.addHeaderView(inflater.inflate(R.layout.top_menu_offset, list, false), null, false);

		CompanyEventsAdapter adapter = new CompanyEventsAdapter(inflater);
		list.setAdapter(adapter);
	}

	@Override
	protected CharSequence getTitle() {
		// company is null until onViewCreated runs, so before that the title is just "Events".
		return "Events" + (company == null ? "" : ": " + company.title());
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

		CompanyEventsAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return request.getData().size();
		}

		@Override
		public Object getItem(int i) {
			return request.getData().get(i);
		}

		@Override
		public long getItemId(int i) {
			// Each row's id is its position in the events list.
			return i;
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
		public View getView(int i, View v, ViewGroup parent) {
			if (v == null) {
				v = inflater.inflate(R.layout.item_agent_car_company_event, parent, false);
			}

			if (v == null) {
				return null;
			}

			// Each field is read in its own try, so a missing "name" key still lets "date" be set.
			JSONObject e = request.getData().get(i);

			try {
				((TextView)v.findViewById(R.id.adTitle)).setText(e.getString("name"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				((TextView)v.findViewById(R.id.adDate)).setText(e.getString("date"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			return v;
		}
	}

}
