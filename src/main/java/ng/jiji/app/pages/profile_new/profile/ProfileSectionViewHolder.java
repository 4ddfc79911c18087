/*
 * The base holder for profile rows. It attaches the shared click listener to the whole row. On
 * bind it stores the view model as the row's tag, so a click handler can get the model back from
 * the clicked view, and then sets the icon and text.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;

public class ProfileSectionViewHolder extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.item_profile_section_v2;

    TextView text;
    ImageView icon;

    ProfileSectionViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(listener);
        icon = itemView.findViewById(R.id.icon);
        text = itemView.findViewById(R.id.text);
    }

    /**
     * Subclasses call this first and then change or hide these views.
     */
    void bind(ProfileSectionViewModel viewModel) {
        itemView.setTag(viewModel);
        icon.setImageResource(viewModel.getIcon());
        text.setText(viewModel.getText());
    }
}
