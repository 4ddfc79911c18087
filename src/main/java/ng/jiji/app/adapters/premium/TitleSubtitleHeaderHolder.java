/*
 * Header cell with a title and subtitle, each hidden when null, plus a "see example" link that
 * showSeeExample makes visible and wires to a listener; nothing here hides it again.
 */
package ng.jiji.app.adapters.premium;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

public class TitleSubtitleHeaderHolder extends StaticViewHolder {
	public static final int LAYOUT = R.layout.item_premium_header;

	private TextView titleView;
	private TextView subtitleView;
	private TextView seeExample;

	public TitleSubtitleHeaderHolder(View view) {
		super(view, LAYOUT);
		bindSubviews(view);
	}

	/**
	 * Package-private constructor for another layout, which must contain the same promo ids that
	 * bindSubviews looks up.
	 */
	TitleSubtitleHeaderHolder(View view, int layout) {
		super(view, layout);
		bindSubviews(view);
	}

	protected void bindSubviews(View itemView) {
		titleView = itemView.findViewById(R.id.promo_title);
		subtitleView = itemView.findViewById(R.id.promo_text);
		seeExample = itemView.findViewById(R.id.promo_example);
	}

	/**
	 * Only null hides a line; an empty string still leaves its view visible with no text.
	 */
	public void fill(CharSequence title, CharSequence subtitle) {
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (subtitle != null) {
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.GONE);
		}
	}

	public void showSeeExample(View.OnClickListener listener) {
		seeExample.setOnClickListener(listener);
		seeExample.setVisibility(View.VISIBLE);
	}
}
