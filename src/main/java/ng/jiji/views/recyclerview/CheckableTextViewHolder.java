package ng.jiji.views.recyclerview;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.views.R;

/**
 * Row of a tree picker: an icon, a title, the count of ads, and either an arrow (a parent to
 * open) or a check mark (a leaf, checked when chosen). Layouts without some of these views work.
 */
public class CheckableTextViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT = R.layout.item_checkable_text;

    private final TextView title;
    private final TextView count;
    private final ImageView icon;
    private final View arrow;
    private final View check;

    public CheckableTextViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.text);
        count = itemView.findViewById(R.id.count);
        icon = itemView.findViewById(R.id.icon);
        arrow = itemView.findViewById(R.id.arrow);
        check = itemView.findViewById(R.id.check);
    }

    public void setTitle(CharSequence text) {
        if (title != null) title.setText(text);
    }

    public void setTitle(int textRes) {
        if (title != null) title.setText(textRes);
    }

    /**
     * A parent shows an arrow instead of a check mark; the current one (on the opened path) is
     * activated.
     */
    public void setParent(boolean isParent, boolean isCurrent) {
        if (arrow != null) arrow.setVisibility(isParent ? View.VISIBLE : View.GONE);
        if (check != null && isParent) check.setVisibility(View.GONE);
        if (title != null) title.setActivated(isCurrent);
    }

    /**
     * 0 hides the icon.
     */
    public void setIcon(int iconRes) {
        if (icon == null) return;
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) icon.setImageResource(iconRes);
    }

    public void setChecked(boolean checked) {
        if (check != null) check.setVisibility(checked ? View.VISIBLE : View.GONE);
        itemView.setSelected(checked);
    }

    public void setCountAds(int countAds) {
        if (count == null) return;
        count.setVisibility(countAds > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(countAds));
    }

    public void setHighlighted(boolean highlighted) {
        if (title != null) title.setTypeface(highlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
