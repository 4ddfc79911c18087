package ng.jiji.views.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ng.jiji.views.R;

/**
 * A cell of one text (a subtitle, a splitter or an empty placeholder).
 */
public class SimpleTextHolder extends TypedViewHolder {

    public static final int LAYOUT = R.layout.item_simple_text;
    public static final int LAYOUT_SPLITTER = R.layout.item_simple_text_splitter;

    private final TextView textView;

    public SimpleTextHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(LAYOUT, parent, false), LAYOUT);
    }

    public SimpleTextHolder(View itemView, int viewType) {
        this(itemView, viewType, R.id.text);
    }

    /**
     * The text goes to the view with textId, or to the cell itself when that is a TextView.
     */
    public SimpleTextHolder(View itemView, int viewType, int textId) {
        super(itemView, viewType);
        View text = itemView.findViewById(textId);
        textView = text instanceof TextView ? (TextView) text
                : itemView instanceof TextView ? (TextView) itemView : null;
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
