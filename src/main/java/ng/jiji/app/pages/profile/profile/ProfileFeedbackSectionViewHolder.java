/*
 * Builds the feedback section's row of coloured labels and buttons. bind reads a
 * ProfileFeedbackSectionViewModel and builds either one "ask for feedback" control, when there is
 * no feedback yet, or one label for each feedback kind whose count grew since it was last viewed.
 * showFlowLabels then places the built views into one or two horizontal panels. The "Ask for it!"
 * button carries R.id.no_feedback and the shared click listener, and the profile page answers that
 * id by offering to copy the feedback link.
 */
package ng.jiji.app.pages.profile.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.app.R;

class ProfileFeedbackSectionViewHolder extends ProfileSectionViewHolder {

    /**
     * Layout inflated for this holder; it must contain the first_container and second_container
     * panels that the constructor looks up.
     */
    static final int LAYOUT = R.layout.item_profile_section_flow_buttons;


    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private final View.OnClickListener listener;


    ProfileFeedbackSectionViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
        listener = clickListener;

        firstPanel = itemView.findViewById(R.id.first_container);
        secondPanel = itemView.findViewById(R.id.second_container);
    }

    @Override
    void bind(ProfileSectionViewModel model) {
        super.bind(model);
        // Any other model type gets only the base binding, and the panels keep whatever they
        // showed before.
        if (model instanceof ProfileFeedbackSectionViewModel) {
            ProfileFeedbackSectionViewModel feedbackModel = (ProfileFeedbackSectionViewModel) model;
            final LayoutInflater inflater = LayoutInflater.from(firstPanel.getContext());
            List<View> buttonsList = new ArrayList<>();
            // With zero total feedback, a control is built only when a feedback URL exists and the
            // user has active ads. Otherwise the list stays empty and showFlowLabels clears the
            // panels.
            if (feedbackModel.getTotalCount() == 0) {
                if (feedbackModel.getFeedbackUrl() != null && feedbackModel.hasActiveAds()) {
                    // After the link is copied, the ask button is replaced by a confirmation label
                    // that has no click handler set here.
                    if (feedbackModel.isUrlCopied()) {
                        buttonsList.add(new FlowButtonBuilder(firstPanel, inflater)
                                .text("Link copied!")
                                .textColor(R.color.white)
                                .backgroundRes(R.drawable.active_ad_bg)
                                .get());
                    } else {
                        buttonsList.add(new FlowButtonBuilder(firstPanel, inflater)
                                .text("Ask for it!")
                                .textColor(R.color.white)
                                .backgroundRes(R.drawable.green_rounded_ripple)
                                .clickable(R.id.no_feedback, listener)
                                .get());
                    }
                }
            } else {
                Map<ProfileFeedbackKind, Integer> feedbackCounts = feedbackModel.getFeedbackCounts();
                Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts = feedbackModel.getLastViewedFeedbackCounts();
                // The fixed order (positive, neutral, negative) keeps the labels in the same order
                // on every bind, whatever order the map iterates in.
                for (ProfileFeedbackKind kind :new ProfileFeedbackKind[]{ProfileFeedbackKind.POSITIVE,
                        ProfileFeedbackKind.NEUTRAL, ProfileFeedbackKind.NEGATIVE}) {
                    final Integer currentCount = feedbackCounts == null ? null : feedbackCounts.get(kind);
                    final Integer previousCount = lastViewedFeedbackCounts == null ? null : lastViewedFeedbackCounts.get(kind);
                    // A label appears only when both counts exist and the current one is larger.
                    // For example, current 5 and last viewed 3 give "<label> +2", while equal or
                    // missing counts give nothing. Locale.US keeps the digits ASCII.
                    if (previousCount != null && currentCount != null && currentCount > previousCount) {
                        buttonsList.add(new FlowButtonBuilder(firstPanel, inflater)
                                .text(String.format(Locale.US, "%s +%d",
                                        itemView.getContext().getString(kind.getLabel()),
                                        (currentCount - previousCount)))
                                .textColor(R.color.white)
                                .backgroundRes(kind.getBackgroundResource())
                                .get());
                    }
                }
            }
            showFlowLabels(buttonsList);
        }
    }

    /**
     * Buttons are built fresh on every bind, so the panels are emptied before adding. This stops
     * views from an earlier model staying on screen when the holder is reused.
     */
    private void showFlowLabels(List<View> buttonsList) {
        final int count = buttonsList.size();
        final int maxCount = firstPanel.getResources().getInteger(R.integer.profile_section_flow_panels_in_row);
        // Up to the per-row limit read from resources, every view goes into the first panel and
        // the second panel is hidden.
        if (count <= maxCount) {
            secondPanel.setVisibility(View.GONE);

            firstPanel.removeAllViews();
            firstPanel.setVisibility(View.VISIBLE);
            for (View v : buttonsList) {
                firstPanel.addView(v);
            }
        } else {
            firstPanel.removeAllViews();
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.removeAllViews();
            secondPanel.setVisibility(View.VISIBLE);
            ViewGroup v = firstPanel;
            int n = 0;
            for (View btn : buttonsList) {
                v.addView(btn);
                n++;
                // Past the limit, the first panel takes the larger half, (count + 1) / 2. For 3
                // buttons it switches to the second panel after 2; for 4 buttons, also after 2.
                if (n >= (count + 1) / 2) {
                    v = secondPanel;
                }
            }
        }
    }

}
