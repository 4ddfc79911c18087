/*
 * Holds one row of the attribute value picker. fill binds a value's name, highlighting the filter
 * text, and shows its selected state through activation, bold type and the count label's check.
 */
package ng.jiji.app.pages.pickers.select;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.labels.CheckableTextView;

class AttrValueViewHolder extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.item_attr_value_picker;

    protected TextView title;
    protected CheckableTextView countAds;

    AttrValueViewHolder(View view, View.OnClickListener clickListener) {
        super(view);
        itemView.setOnClickListener(clickListener);
        title = view.findViewById(R.id.value_title);
        countAds = view.findViewById(R.id.count);
    }

    void fill(IFieldValue item, String filter, boolean selected, boolean isOdd) {
        // The tag lets the shared click listener find which value was tapped.
        itemView.setTag(item);
        title.setText(TextUtils.highlightedText(item.getName(), filter));
        title.setActivated(selected);
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        countAds.setChecked(selected);

        //do not show countAds=0
        if (item.hasCount()) {
            int count = ((IFieldValue)item).getCount();
            if (count == 0) {
                title.setEnabled(false);
                countAds.setText(null);
            } else {
                title.setEnabled(true);
                CharSequence adsCountStr = countAds.getResources().getString(R.string.select_item_count_ads_tmpl, count);
                adsCountStr = adsCountStr.toString().replace(',', ' ').replace('.', ' ');
                countAds.setText(adsCountStr);
            }

        } else {
            title.setEnabled(true);
            countAds.setText(null);
        }

    }

    /**
     * Updates the selection without rebinding. Unlike fill, it leaves the typeface as it is.
     */
    void setChecked(boolean checked) {
        countAds.setChecked(checked);
        title.setActivated(checked);
    }

}
