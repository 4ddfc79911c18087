/*
 * View holder for the leads row. After the base bind, it shows "+N" in the count view only for a
 * ProfileLeadsSectionViewModel with a positive new count.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;

class ProfileLeadsSectionViewHolder extends ProfileSectionViewHolder {
    static final int LAYOUT = R.layout.item_profile_section_flow_buttons_v2;

    private TextView count;

    ProfileLeadsSectionViewHolder(View view, View.OnClickListener onClick) {
        super(view, onClick);

        count = view.findViewById(R.id.count);
    }

    @Override
    void bind(ProfileSectionViewModel vm) {
        super.bind(vm);

        // Hiding first clears a count left from an earlier bind when the new model has none. For
        // example, newCount 3 shows "+3" and 0 leaves the view hidden.
        count.setVisibility(View.GONE);

        if (vm instanceof ProfileLeadsSectionViewModel) {
            ProfileLeadsSectionViewModel leadsVM = (ProfileLeadsSectionViewModel) vm;
            if (leadsVM.getNewCount() > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("+" + leadsVM.getNewCount());
            }
        }
    }
}
