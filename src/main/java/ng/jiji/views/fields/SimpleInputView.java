/*
 * Base vertical LinearLayout for form fields. Each constructor inflates the subclass's layout into
 * this view and looks up the optional error label. The constructors that take attributes then
 * apply the label and hint through showLabel and showPlaceholder. Enabled, read-only and hidden
 * states map onto the view's own enabled flag, alpha and visibility, and read-only blocks
 * re-enabling.
 */
package ng.jiji.views.fields;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.jiji.views.R;

public abstract class SimpleInputView extends LinearLayout implements IFieldView {

    protected boolean singleLine;
    protected boolean hideState;
    protected boolean readOnly = false;
    protected TextView errorLabel;

    public SimpleInputView(Context context) {
        super(context);
        initSubviews(context);
    }

    public SimpleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubviews(context);
        parseAttrs(context, attrs);
    }

    public SimpleInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubviews(context);
        parseAttrs(context, attrs);
    }

    public void setSingleLineMode(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * Return layout resource identifier to be used when creating the subviews hierarchy.
     * @return Layout resource identifier of the corresponding view
     */
    abstract protected int layoutRes();

    /**
     * Label and hint are applied only when present; showLabel and showPlaceholder also run before
     * the subclass constructor body.
     */
    protected void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleInputView);

        String label = a.getString(R.styleable.SimpleInputView_label);
        if (label != null) {
            showLabel(label);
        }

        String placeholder = a.getString(R.styleable.SimpleInputView_hint);
        if (placeholder != null) {
            showPlaceholder(placeholder);
        }

        a.recycle();
    }

    public void initSubviews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // layoutRes is called during this superclass constructor, so it runs before the subclass's
        // field initializers and must not depend on them.
        inflate(context, layoutRes(), this);
        // Stays null when the layout has no error_text view, and showError then does nothing.
        errorLabel = findViewById(R.id.error_text);
    }

    @Override
    public void showError(CharSequence error) {
        if (errorLabel != null) {
            // Null or empty hides the label, and the text is still set so old text is cleared. The
            // link movement method makes links in the error clickable.
            if (error == null || error.length() == 0) {
                errorLabel.setVisibility(View.GONE);
            } else {
                errorLabel.setVisibility(View.VISIBLE);
                errorLabel.setMovementMethod(LinkMovementMethod.getInstance());
            }
            errorLabel.setText(error);
        }
    }

    public void setErrorLabel(TextView errorLabel) {
        this.errorLabel = errorLabel;
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // A read-only field refuses to be enabled; a disabled field is drawn at half opacity.
        if (readOnly && enabled) return;
        setEnabled(enabled);
        setAlpha(enabled ? 1 : 0.5f);
    }

    @Override
    public void setViewReadOnly(boolean readonly) {
        this.readOnly = readonly;
        // Clearing read-only does not re-enable the view; a call to setViewEnabled(true) must
        // follow.
        if (readonly) {
            setViewEnabled(false);
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    @Override
    public View getRootView() {
        // Overrides View.getRootView to return this field instead of the hierarchy's top view, so
        // setFieldName tags this view.
        return this;
    }
}
