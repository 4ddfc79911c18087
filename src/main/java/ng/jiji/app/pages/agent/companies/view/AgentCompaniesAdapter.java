/*
 * Binds Company items to AgentCompanyViewHolder rows inside the base item adapter. Every item maps
 * to one layout id, and that id serves as the view type when holders are created. Binding hands
 * each holder its company plus the image helper given at construction, and any other view type
 * falls through to the base class.
 */
package ng.jiji.app.pages.agent.companies.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.agent.entities.Company;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.views.adapters.BaseItemAdapter;

class AgentCompaniesAdapter extends BaseItemAdapter<Company, AgentCompanyViewHolder>  {

	private final IImageLoaderHelper imageLoaderHelper;

	AgentCompaniesAdapter(Context context, View.OnClickListener listener, IImageLoaderHelper imageLoaderHelper) {
		super(context, listener);
		this.imageLoaderHelper = imageLoaderHelper;
	}

	@Override
	protected AgentCompanyViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
		// The layout id doubles as the view type, because getItemLayout returns it for every
		// company.
		if (itemType == AgentCompanyViewHolder.LAYOUT){
			return new AgentCompanyViewHolder(inflate(itemType, parent), listener);
		}

		return super.onCreateItemViewHolder(parent, itemType);
	}

	@Override
	protected void onBindItemViewHolder(AgentCompanyViewHolder viewHolder, int position) {
		viewHolder.fill(getItemAt(position), imageLoaderHelper);
	}

	@Override
	protected int getItemLayout(Company item) {
		return AgentCompanyViewHolder.LAYOUT;
	}
}
