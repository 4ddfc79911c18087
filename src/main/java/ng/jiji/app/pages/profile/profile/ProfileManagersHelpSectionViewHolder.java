/*
 * Binds the managers-help row. When the view model reports a pending request, the row is disabled,
 * its icon and text are dimmed, and one "Request sent" button is shown. Otherwise the button panel
 * is hidden and emptied and the row is restored.
 */
package ng.jiji.app.pages.profile.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.app.R;

class ProfileManagersHelpSectionViewHolder extends ProfileSectionViewHolder {

	static final int LAYOUT = R.layout.item_profile_section_flow_buttons;

	private final ViewGroup firstPanel;

	ProfileManagersHelpSectionViewHolder(final View view, final View.OnClickListener listener) {
		super(view, listener);

		firstPanel = view.findViewById(R.id.first_container);
	}

	@Override
	void bind(ProfileSectionViewModel model) {
		super.bind(model);

		if (model instanceof ProfileManagersHelpSectionViewModel) {
			if (((ProfileManagersHelpSectionViewModel) model).isHelpRequested()) {
				itemView.setEnabled(false);
				text.setAlpha(0.5f);
				icon.setAlpha(0.5f);

				// Clearing the panel first stops repeated binds of a recycled holder from stacking
				// more than one button.
				firstPanel.removeAllViews();
				new FlowButtonBuilder(firstPanel, LayoutInflater.from(firstPanel.getContext()))
						.backgroundRes(R.drawable.active_ad_bg)
						.textColor(R.color.white)
						.text("Request sent")
						.leftIcon(R.drawable.ic_request_sent)
						.addTo(firstPanel);

				firstPanel.setVisibility(View.VISIBLE);
			}
			else {
				firstPanel.setVisibility(View.GONE);
				firstPanel.removeAllViews();

				itemView.setEnabled(true);
				text.setAlpha(1.0f);
				icon.setAlpha(1.0f);
			}
		}
	}

}
