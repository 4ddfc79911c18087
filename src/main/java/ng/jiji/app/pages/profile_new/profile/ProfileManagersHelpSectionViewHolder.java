/*
 * View holder for the managers-help row. After the base bind, a
 * ProfileManagersHelpSectionViewModel with help already requested hides the plain text and shows a
 * group with a title and a description; otherwise the group is hidden and the text shown. Other
 * model types keep the visibility the base bind leaves.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import ng.jiji.app.R;

public class ProfileManagersHelpSectionViewHolder extends ProfileSectionViewHolder {
    static final int LAYOUT = R.layout.item_profile_premium_section_v2;

    private final Group callSentGroup;
    /**
     * title and description belong to the group that callSentGroup shows or hides.
     */
    TextView title;
    TextView description;

    ProfileManagersHelpSectionViewHolder(View view, View.OnClickListener onClick) {
        super(view, onClick);

        callSentGroup = view.findViewById(R.id.first_group);
        title = view.findViewById(R.id.group_title);
        description = view.findViewById(R.id.group_description);
    }

    @Override
    void bind(ProfileSectionViewModel vm) {
        super.bind(vm);

        if (vm instanceof ProfileManagersHelpSectionViewModel) {
            if(((ProfileManagersHelpSectionViewModel) vm).isHelpRequested()) {
                text.setVisibility(View.GONE);
                callSentGroup.setVisibility(View.VISIBLE);

                // The group title reuses the row label, and the description shows the request-sent
                // string in capitals.
                title.setText(vm.getText());
                description.setAllCaps(true);
                description.setText(itemView.getContext().getString(R.string.profile_request_sent));
            } else {
                callSentGroup.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
            }
        }
    }
}
