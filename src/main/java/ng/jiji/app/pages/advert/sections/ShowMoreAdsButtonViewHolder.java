/*
 * Holds a list footer whose button starts hidden. showMoreTitle sets its label and reveals it, and
 * hide hides it again.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class ShowMoreAdsButtonViewHolder extends TypedViewHolder {

    public static final int LAYOUT = R.layout.item_ad_footer;

    private View showMore;
    private TextView moreText;

    public ShowMoreAdsButtonViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        showMore = itemView.findViewById(R.id.footer_button);
        showMore.setVisibility(View.GONE);

        moreText = showMore.findViewById(R.id.footer_text);
        // The listener sits on the inner text view, not on the footer container, so only taps on
        // the text trigger it.
        moreText.setOnClickListener(clickListener);
    }

    public void showMoreTitle(CharSequence title) {
        moreText.setText(title);
        showMore.setVisibility(View.VISIBLE);
    }

    public void hide() {
        showMore.setVisibility(View.GONE);
    }

}
