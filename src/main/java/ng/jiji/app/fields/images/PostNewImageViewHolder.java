/*
 * Binds the "add photos" tile in the post-ad image list. The constructor wires the click listener
 * and finds the child views, fill sets a prompt counting photos still needed, and setDeactivated
 * fades the tile in or out.
 */
package ng.jiji.app.fields.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.Locale;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class PostNewImageViewHolder extends StaticViewHolder {

	static final int LAYOUT = R.layout.item_postad_new_image;

	private final TextView countLabel;
	private View border;
	private ImageView image;
	private boolean isDeactivated = false;

	PostNewImageViewHolder(View itemView, View.OnClickListener listener) {
		super(itemView, LAYOUT);
		itemView.setOnClickListener(listener);
		border = itemView.findViewById(R.id.border);
		image = itemView.findViewById(R.id.new_image);
		countLabel = itemView.findViewById(R.id.add_more_photo);
	}

	public void fill(boolean errorState, int minimumItemCount, int actualItemCount){
		// With minimum 3 and actual 1, the else branch shows "Add 2 photos". Locale.US keeps the
		// digits ASCII on any device locale.
		if (actualItemCount >= minimumItemCount) {
			countLabel.setText("Add photos");
		} else {
			String countLabelText = String.format(Locale.US, "Add %d photos", minimumItemCount - actualItemCount);
			countLabel.setText(countLabelText);
		}
	}

	void fillState(boolean errorState) {
	}

	void setDeactivated(boolean set) {
		// Returns early when the state is unchanged, so no animation restarts. The tile starts
		// active, at full opacity.
		if (isDeactivated == set) return;
		isDeactivated = set;
		float alpha = isDeactivated ? 0.3f : 1.0f;
		ViewCompat.animate(itemView)
			.alpha(alpha)
			.setDuration(300)
			.start();
	}
}
