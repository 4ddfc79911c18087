/*
 * Fluent helper that configures one TextView used as a flow button. Each setter changes the
 * wrapped view and returns the builder, so calls can be chained. The chain ends with addTo, which
 * places the button, or get, which returns it.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ng.jiji.app.R;

class FlowButtonBuilder {

    private TextView button;

    FlowButtonBuilder(@NonNull View button) {
        this.button = (TextView) button;
    }

    /**
     * Inflates the layout without attaching it to parent, so addTo must still be called to show
     * it. The layout root must be a TextView, or the cast in the other constructor throws
     * ClassCastException.
     */
    FlowButtonBuilder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        this(inflater.inflate(LAYOUT, parent, false));
    }

    FlowButtonBuilder text(CharSequence text) {
        button.setText(text);
        return this;
    }

    FlowButtonBuilder textColor(@ColorRes int color) {
        button.setTextColor(ContextCompat.getColor(button.getContext(), color));
        return this;
    }

    FlowButtonBuilder backgroundRes(@DrawableRes int drawRes) {
        button.setBackgroundResource(drawRes);
        return this;
    }

    /**
     * Passing 0 for the other three positions clears any top, right or bottom drawable, so only
     * the left icon remains.
     */
    FlowButtonBuilder leftIcon(@DrawableRes int iconRes) {
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return this;
    }

    FlowButtonBuilder clickable(int id, View.OnClickListener clickListener) {
        button.setId(id);
        button.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Same as the two-argument version, but also stores tag on the view so a click listener shared
     * by several buttons can tell them apart.
     */
    FlowButtonBuilder clickable(int id, Object tag, View.OnClickListener clickListener) {
        button.setId(id);
        button.setOnClickListener(clickListener);
        button.setTag(tag);
        return this;
    }

    void addTo(ViewGroup parent) {
        parent.addView(button);
    }

    TextView get() {
        return button;
    }

    private static final int LAYOUT = R.layout.item_profile_section_flow_button_v2;
}
