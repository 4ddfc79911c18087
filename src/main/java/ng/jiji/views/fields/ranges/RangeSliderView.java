package ng.jiji.views.fields.ranges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import ng.jiji.views.R;

/**
 * A horizontal slider with two thumbs (index 0 the lower, 1 the upper) between min and max, moving
 * in steps. Dragging moves the nearest thumb and reports the value as set by the user.
 */
public class RangeSliderView extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(RangeSliderView view, Thumb thumb, int index, int value, boolean byUser);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            setThumbValue(this, value, false);
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.field_normal));
        trackPaint.setStrokeWidth(thumbRadius / 3);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.field_ok));
        rangePaint.setStrokeWidth(thumbRadius / 2);
        thumbs[1].value = max;
    }

    /**
     * With extendMinToMin the lower thumb stays on the bound; with extendMaxToMax the upper thumb
     * goes to the new max. Thumbs past the new bound are moved inside it.
     */
    public void setMax(int max, boolean extendMaxToMax, boolean repositionThumbs) {
        this.max = max;
        if (this.min > max) this.min = max;
        if (extendMaxToMax) thumbs[1].value = max;
        if (repositionThumbs) clampThumbs();
        invalidate();
    }

    public void setMin(int min, boolean extendMinToMin, boolean repositionThumbs) {
        this.min = min;
        if (this.max < min) this.max = min;
        if (extendMinToMin) thumbs[0].value = min;
        if (repositionThumbs) clampThumbs();
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setStep(int step) {
        this.step = Math.max(1, step);
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private void clampThumbs() {
        for (Thumb thumb : thumbs) {
            thumb.value = Math.max(min, Math.min(max, thumb.value));
        }
    }

    private void setThumbValue(Thumb thumb, int value, boolean byUser) {
        int index = thumb == thumbs[0] ? 0 : 1;
        value = Math.max(min, Math.min(max, value));
        // The thumbs don't pass each other.
        value = index == 0 ? Math.min(value, thumbs[1].value) : Math.max(value, thumbs[0].value);
        if (thumb.value != value) {
            thumb.value = value;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(this, thumb, index, value, byUser);
            }
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float width() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(int value) {
        return max == min ? left() : left() + width() * (value - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, left() + width(), y, trackPaint);
        float x0 = xOf(thumbs[0].value);
        float x1 = xOf(thumbs[1].value);
        canvas.drawLine(x0, y, x1, y, rangePaint);
        canvas.drawCircle(x0, y, thumbRadius, rangePaint);
        canvas.drawCircle(x1, y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d0 = Math.abs(x - xOf(thumbs[0].value));
                float d1 = Math.abs(x - xOf(thumbs[1].value));
                dragged = d0 < d1 || (d0 == d1 && x < xOf(thumbs[0].value)) ? thumbs[0] : thumbs[1];
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    float ratio = Math.max(0, Math.min(1, (x - left()) / width()));
                    int value = min + Math.round(ratio * (max - min) / step) * step;
                    setThumbValue(dragged, value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
