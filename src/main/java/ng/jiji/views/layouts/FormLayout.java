package ng.jiji.views.layouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical block of a form under a title label (bold by default; hidden while it has no text).
 */
public class FormLayout extends LinearLayout {

    private TextView label;

    public FormLayout(Context context) {
        super(context);
        init();
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        label = new TextView(getContext());
        label.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        label.setVisibility(GONE);
        addView(label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
        label.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setLabelBold(boolean bold) {
        label.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setLabelTextSizePX(float size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public TextView getLabelView() {
        return label;
    }
}
