package ng.jiji.views.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import ng.jiji.views.R;
import ng.jiji.views.fields.ValueState;

/**
 * Edit text of the form fields: a floating label drawn above the text once there is text, a
 * placeholder shown while empty, and an underline coloured by the value state (UNKNOWN grey, OK
 * green only when the state is highlightable, INVALID red).
 */
public class MaterialEditText extends AppCompatEditText {

    private CharSequence floatingLabelText;
    private CharSequence placeholderText;
    private boolean floatingLabelShown = true;
    private boolean highlightableState = false;
    private boolean simpleValidator = false;
    private boolean showClearButton = false;
    private int normalBackgroundColor = 0;
    private ValueState state = ValueState.UNKNOWN;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelSpace;
    private CharSequence charCounterText;
    private final Paint counterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint.setTextSize(getTextSize() * 0.75f);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.hint_color));
        labelSpace = (int) (labelPaint.getTextSize() * 1.3f);
        setPadding(getPaddingLeft(), getPaddingTop() + labelSpace, getPaddingRight(), getPaddingBottom());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (simpleValidator) {
                    setState(s.length() > 0 ? ValueState.OK : ValueState.UNKNOWN);
                }
                updateClearButton();
            }
        });
        updateState();
    }

    /**
     * Sets the text; with resetState the value state goes back to UNKNOWN.
     */
    public void setText(CharSequence text, boolean resetState) {
        setText(text);
        if (resetState) {
            setState(ValueState.UNKNOWN);
        }
    }

    public void setFloatingLabelText(CharSequence label) {
        floatingLabelText = label;
        updateHint();
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setPlaceholderText(CharSequence placeholder) {
        placeholderText = placeholder;
        updateHint();
    }

    public void showFloatingLabel(boolean show) {
        if (floatingLabelShown != show) {
            floatingLabelShown = show;
            setPadding(getPaddingLeft(), getPaddingTop() + (show ? labelSpace : -labelSpace),
                    getPaddingRight(), getPaddingBottom());
            invalidate();
        }
    }

    /**
     * Compact look of the filters: no floating label, a rounded grey background.
     */
    public void setShortFilterView() {
        showFloatingLabel(false);
        setBackgroundResource(R.drawable.grey_rounded_select_bg);
        updateState();
    }

    /**
     * From now on the OK state is shown in its own colour too.
     */
    public void setHighlightableState() {
        highlightableState = true;
        updateState();
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        updateState();
    }

    /**
     * The state follows the text: OK when there is text, UNKNOWN when empty.
     */
    public void useSimpleValidator() {
        simpleValidator = true;
    }

    public void setShowClearButton(boolean show) {
        showClearButton = show;
        updateClearButton();
    }

    public void setState(ValueState state) {
        this.state = state == null ? ValueState.UNKNOWN : state;
        updateState();
    }

    /**
     * A character counter such as "12/70" drawn at the label's right, red when the state is
     * INVALID; null or empty hides it.
     */
    public void showCharCounter(CharSequence text, ValueState state) {
        charCounterText = text;
        counterPaint.setTextSize(labelPaint.getTextSize());
        counterPaint.setTextAlign(Paint.Align.RIGHT);
        counterPaint.setColor(ContextCompat.getColor(getContext(),
                state == ValueState.INVALID ? R.color.field_invalid : R.color.hint_color));
        invalidate();
    }

    public ValueState getState() {
        return state;
    }

    private void updateHint() {
        // While empty the placeholder shows; without one, the label stands in its place.
        setHint(placeholderText != null ? placeholderText : floatingLabelText);
    }

    private void updateState() {
        int colorRes;
        switch (state) {
            case INVALID:
                colorRes = R.color.field_invalid;
                break;
            case OK:
                colorRes = highlightableState ? R.color.field_ok : R.color.field_normal;
                break;
            default:
                colorRes = R.color.field_normal;
                break;
        }
        int color = ContextCompat.getColor(getContext(), colorRes);
        if (normalBackgroundColor != 0 && state != ValueState.INVALID
                && !(highlightableState && state == ValueState.OK)) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(normalBackgroundColor));
        } else {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
        }
    }

    private void updateClearButton() {
        Drawable clear = showClearButton && isEnabled() && length() > 0
                ? ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel)
                : null;
        setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            setText(null);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (floatingLabelShown && !TextUtils.isEmpty(floatingLabelText) && length() > 0) {
            canvas.drawText(floatingLabelText.toString(), getScrollX() + getPaddingLeft(),
                    getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
        if (!TextUtils.isEmpty(charCounterText)) {
            canvas.drawText(charCounterText.toString(), getScrollX() + getWidth() - getPaddingRight(),
                    getScrollY() + counterPaint.getTextSize(), counterPaint);
        }
    }
}
