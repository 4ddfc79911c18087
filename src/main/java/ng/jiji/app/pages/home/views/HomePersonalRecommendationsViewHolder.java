/*
 * Fills the recommendations block with one cell per item, or hides the block when the list is null
 * or empty. Child views are reused by position, surplus children are removed, and new cells are
 * inflated only for positions past the current child count. Each cell keeps the recommendation it
 * shows as its tag, so a later fill can skip reloading an image whose URL has not changed.
 */
package ng.jiji.app.pages.home.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.pages.home.PersonalRecommendation;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.Strings;
import ng.jiji.views.cells.TypedViewHolder;

public class HomePersonalRecommendationsViewHolder extends TypedViewHolder {

	public static final int LAYOUT = R.layout.item_home_personal_recommendations;

	private final View.OnClickListener listener;

	private final View recBlock;
	private final LinearLayout recParent;

	public HomePersonalRecommendationsViewHolder(View v, View.OnClickListener listener) {
		super(v, LAYOUT);
		this.listener = listener;

		recBlock = v.findViewById(R.id.recommendations_block);
		recParent = recBlock.findViewById(R.id.recommendations);
	}

	public void fill(List<PersonalRecommendation> items, ImageLoader loader) {
		if (items == null || items.isEmpty()) {
			recParent.removeAllViews();
			recBlock.setVisibility(View.GONE);

			return;
		}

		recBlock.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(recBlock.getContext());

		// Taken before removal, so for every i below items.size() the test at the reuse step
		// selects either a child that still exists or a fresh inflate.
		int itemCount = recParent.getChildCount();
		if (itemCount > items.size()) {
			recParent.removeViews(items.size(), itemCount - items.size());
		}
		// Requested image width is 100dp converted to pixels.
		final int width = (int)(100 * recBlock.getResources().getDisplayMetrics().density);
		int i = 0;
		for (PersonalRecommendation rec: items) {
			View view = itemCount > i ? recParent.getChildAt(i) : null;
			boolean reused = true;
			if (view == null) {
				view = inflater.inflate(R.layout.cell_home_recommendation, recParent, false);
				recParent.addView(view);
				reused = false;
			}
			view.setOnClickListener(listener);

			TextView titleView = view.findViewById(R.id.title);
			titleView.setText(rec.getTitle());

			// URL of the recommendation this view showed before; null for a view that has never
			// been tagged.
			String url = view.getTag() instanceof PersonalRecommendation
					? ((PersonalRecommendation) view.getTag()).getImgUrl()
					: null;

			ImageView imgView = view.findViewById(R.id.image);
			// The image loads for newly inflated cells, or when Strings.compare reports that the
			// old and new URLs differ; otherwise the image already shown is kept.
			if (!reused || !Strings.compare(url, rec.getImgUrl(), true)) {
				loader.load(rec.getImgUrl())
						.at(i)
						.lowPriority(false)
						.errorState(false)
						.width(width)
						.scale(ImageView.ScaleType.CENTER_CROP)
						.placeHolder("", R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
						.intoView(imgView);
			}

			view.setTag(rec);
			i++;
		}
	}

}
