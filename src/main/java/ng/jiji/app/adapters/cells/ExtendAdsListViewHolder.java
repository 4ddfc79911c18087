/*
 * Holds the views of a list row with a title, an ad count label and a clickable button, and lets
 * an adapter set their text and show or hide the button and count.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class ExtendAdsListViewHolder extends TypedViewHolder {

	public static final int LAYOUT = R.layout.item_extended_ads_button;

	private final TextView title;
	private final TextView button;
	private final TextView count;

	public ExtendAdsListViewHolder(final View itemView,
								   final View.OnClickListener listener) {
		super(itemView, LAYOUT);

		title = (TextView) itemView.findViewById(R.id.title);
		button = (TextView) itemView.findViewById(R.id.show_more);
		// The holder is stored as the button's tag, so one listener shared across rows can read it
		// back from the clicked view.
		button.setTag(this);
		button.setOnClickListener(listener);
		count = (TextView) itemView.findViewById(R.id.count_ads);
	}

	public void setText(@Nullable CharSequence text) {
		title.setText(text);
	}

	public void setButtonText(@Nullable CharSequence text) {
		button.setText(text);
	}

	public void setButtonVisible(final boolean visible) {
		// GONE, unlike INVISIBLE, also frees the space the view took in the layout.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCountAdsText(@Nullable CharSequence text) {
		count.setText(text);
	}

	public void setCountAdsVisible(final boolean visible) {
		count.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
