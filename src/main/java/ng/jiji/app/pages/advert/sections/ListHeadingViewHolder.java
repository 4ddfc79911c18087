/*
 * Holds a section heading whose text can be set from a string resource or from a plain string.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class ListHeadingViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_list_heading;

    private final View labelPanel;
    private final TextView label;

    ListHeadingViewHolder(View view) {
        super(view, LAYOUT);

        labelPanel = view.findViewById(R.id.similar_text);
        label = view.findViewById(R.id.more_ads_section);
    }

    /**
     * Toggles only the label panel between visible and gone, leaving the item view itself as it
     * is.
     */
    @Override
    public void setVisible(boolean visible) {
        labelPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(final int stringResId) {
        label.setText(stringResId);
    }

    public void setText(final String text) {
        label.setText(text);
    }
}
