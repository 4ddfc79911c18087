package ng.jiji.views.labels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ng.jiji.utils.texts.TextUtils;

/**
 * Text view whose plain string text is read as HTML; with a links listener, taps on links go to
 * it instead of a browser.
 */
public class HtmlTextView extends AppCompatTextView {

    private TextUtils.ILinkClickListener linksListener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Styled text is kept as it is; a String is parsed.
        super.setText(text instanceof String ? TextUtils.html((String) text) : text, type);
    }

    public void setLinksListener(TextUtils.ILinkClickListener listener) {
        linksListener = listener;
    }

    public void setTextWithLinks(String html) {
        TextUtils.setTextViewHTMLWithLinks(this, html == null ? "" : html, linksListener);
    }
}
