package ng.jiji.app.views.form;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Deprecated multi-line text field: the text field with its input spread over several lines.
 */
@Deprecated
public class FieldTextAreaAttr extends FieldTextAttr {

    public FieldTextAreaAttr(Context context) {
        super(context);
    }

    public FieldTextAreaAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldTextAreaAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text.setSingleLine(false);
        text.setMinLines(3);
    }
}
