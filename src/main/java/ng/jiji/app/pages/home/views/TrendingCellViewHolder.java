/*
 * Holds the trending cell that HomeCategoriesViewHolder places first in the phone grid, sending
 * taps on the whole cell to the given listener.
 */
package ng.jiji.app.pages.home.views;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;

class TrendingCellViewHolder extends RecyclerView.ViewHolder {

	static final int LAYOUT = R.layout.cell_categories_trending;

	private ImageView image;

	TrendingCellViewHolder(View v, View.OnClickListener listener) {
		super(v);
		v.setOnClickListener(listener);

		image = v.findViewById(R.id.catImage);
	}

	void show() {
	}

}
