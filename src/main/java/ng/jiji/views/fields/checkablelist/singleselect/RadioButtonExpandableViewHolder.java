package ng.jiji.views.fields.checkablelist.singleselect;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import ng.jiji.views.R;

/**
 * A radio-button row with a container below it, shown while the row is checked.
 */
public class RadioButtonExpandableViewHolder {

    public static final int LAYOUT = R.layout.item_radio_button_expandable;

    private final RadioButton radio;
    private final FrameLayout expandable;

    public RadioButtonExpandableViewHolder(View itemView) {
        this.radio = itemView.findViewById(R.id.radio);
        this.expandable = itemView.findViewById(R.id.expandable_container);
    }

    void bind(CharSequence title, boolean checked) {
        radio.setText(title);
        radio.setChecked(checked);
        expandable.setVisibility(checked && expandable.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the given layout in the container, in place of what it held, and returns its view.
     */
    public View setExpandableContent(int layoutRes) {
        expandable.removeAllViews();
        View content = LayoutInflater.from(expandable.getContext()).inflate(layoutRes, expandable, false);
        expandable.addView(content);
        expandable.setVisibility(radio.isChecked() ? View.VISIBLE : View.GONE);
        return content;
    }
}
