/*
 * Static holder bound to the trending splitter cell layout, with no behaviour of its own.
 */
package ng.jiji.app.pages.home.views;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class TrendingSplitterHolder extends StaticViewHolder {

	static final int LAYOUT = R.layout.cell_categories_trending_splitter;

	TrendingSplitterHolder(View v) {
		super(v, LAYOUT);
	}

}
