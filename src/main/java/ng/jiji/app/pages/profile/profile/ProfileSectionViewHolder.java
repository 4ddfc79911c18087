/*
 * Base holder for a profile section row. It attaches the click listener to the whole row, finds
 * the icon and text views, and bind shows the model's icon and text.
 */
package ng.jiji.app.pages.profile.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;

class ProfileSectionViewHolder extends RecyclerView.ViewHolder {

	static final int LAYOUT = R.layout.item_profile_section;

	ImageView icon;
	TextView text;

	ProfileSectionViewHolder(final View view, final View.OnClickListener listener) {
		super(view);

		view.setOnClickListener(listener);

		icon = view.findViewById(R.id.icon);
		text = view.findViewById(R.id.text);
	}

	void bind(ProfileSectionViewModel model) {
		// Subclasses call this first through super.bind, which stores the model as the row's tag.
		itemView.setTag(model);

		icon.setImageResource(model.getIcon());
		text.setText(model.getText());
	}

}
