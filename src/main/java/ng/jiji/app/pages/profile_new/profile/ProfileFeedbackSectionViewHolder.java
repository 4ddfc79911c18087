/*
 * Binds the feedback profile section and shows a "+N" badge with how much feedback arrived since
 * it was last viewed. After the base class binds the row, it compares the current and last-viewed
 * counts from the view model.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import ng.jiji.app.R;

class ProfileFeedbackSectionViewHolder extends ProfileSectionViewHolder {

    static final int LAYOUT = R.layout.item_profile_section_flow_buttons_v2;

    private final TextView count;

    ProfileFeedbackSectionViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);
        count = itemView.findViewById(R.id.count);
    }

    @Override
    void bind(ProfileSectionViewModel vm) {
        super.bind(vm);

        // Reset on every bind, so a recycled holder does not keep an old badge.
        count.setVisibility(View.GONE);
        if (vm instanceof ProfileFeedbackSectionViewModel) {
            final ProfileFeedbackSectionViewModel fVM = (ProfileFeedbackSectionViewModel) vm;
            final Map<ProfileFeedbackKind, Integer> values = fVM.getFeedbackCounts();
            final Map<ProfileFeedbackKind, Integer> oldValues = fVM.getLastViewedFeedbackCounts();

            int diff = 0;
            // The kinds are listed explicitly; their order does not change the sum.
            for (ProfileFeedbackKind kind : new ProfileFeedbackKind[]{
                    ProfileFeedbackKind.POSITIVE, ProfileFeedbackKind.NEUTRAL, ProfileFeedbackKind.NEGATIVE
            }) {
                final Integer v = values == null ? null : values.get(kind);
                final Integer old = oldValues == null ? null : oldValues.get(kind);
                // Only increases add up. A kind absent from either map, or whose count fell, adds
                // 0. For example, positive going from 4 to 6 and neutral from 1 to 2 give +3.
                if (old != null && v != null && v > old) {
                    diff += v - old;
                }
            }

            if (diff > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("+" + diff);
            }
        }
    }
}
