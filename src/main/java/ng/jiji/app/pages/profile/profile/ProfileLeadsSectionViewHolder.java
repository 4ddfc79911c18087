/*
 * Shows the leads section as a row of flow buttons. bind reads the new-leads count from
 * ProfileLeadsSectionViewModel and, when it is positive, builds one green "+N" label.
 * showFlowLabels then places the labels across one or two panels.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ng.jiji.app.R;

class ProfileLeadsSectionViewHolder extends ProfileSectionViewHolder {

	static final int LAYOUT = R.layout.item_profile_section_flow_buttons;

	private final View.OnClickListener listener;

	private LinearLayout firstPanel;
	private LinearLayout secondPanel;

	ProfileLeadsSectionViewHolder(final View view, final View.OnClickListener listener) {
		super(view, listener);
		this.listener = listener;

		firstPanel = view.findViewById(R.id.first_container);
		secondPanel = view.findViewById(R.id.second_container);
	}

	@Override
	void bind(ProfileSectionViewModel model) {
		super.bind(model);

		if (model instanceof ProfileLeadsSectionViewModel) {
			final ProfileLeadsSectionViewModel leadsModel = (ProfileLeadsSectionViewModel) model;

			final Context context = firstPanel.getContext();

			final LayoutInflater inflater = LayoutInflater.from(context);

			final List<View> views = new ArrayList<>();

			// With a count of zero or less the list stays empty, so showFlowLabels clears the
			// first panel and hides the second. That removes any label left by an earlier bind of
			// this recycled holder.
			if (leadsModel.getNewCount() > 0) {
				final View newLeads = new FlowButtonBuilder(firstPanel, inflater)
						.text(String.format(Locale.US, "+%d", leadsModel.getNewCount()))
						.textColor(R.color.green)
						.backgroundRes(R.drawable.green_light_bg)
						.get();

				views.add(newLeads);
			}

			showFlowLabels(views);
		}
	}

	private void showFlowLabels(final List<View> views) {
		final int size = views.size();
		final int inRow = firstPanel.getResources().getInteger(R.integer.profile_section_flow_panels_in_row);
		// inRow is a resource integer. Labels that fit in one row all go to the first panel, and
		// the second panel is hidden.
		if (size <= inRow) {
			secondPanel.setVisibility(View.GONE);

			firstPanel.removeAllViews();
			firstPanel.setVisibility(View.VISIBLE);
			for (View v : views) {
				firstPanel.addView(v);
			}
		} else {
			firstPanel.removeAllViews();
			firstPanel.setVisibility(View.VISIBLE);

			secondPanel.removeAllViews();
			secondPanel.setVisibility(View.VISIBLE);

			int i = 0;
			ViewGroup target = firstPanel;
			for (View v : views) {
				target.addView(v);

				i++;

				// The first (size + 1) / 2 labels go to the first panel and the rest to the
				// second. For size 5, i reaches 3 on the third label, so the panels get 3 and 2.
				// For size 4 they get 2 and 2.
				if (i >= (size + 1) / 2) {
					target = secondPanel;
				}
			}
		}
	}

}
