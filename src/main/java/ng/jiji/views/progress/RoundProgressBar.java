package ng.jiji.views.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ng.jiji.views.R;

/**
 * Round progress (0..1) of an upload: a ring filled clockwise from the top, with the percentage
 * in the middle unless switched off.
 */
public class RoundProgressBar extends View {

    private float progress = 0f;
    private boolean drawText = true;
    private ValueAnimator animator;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.field_normal));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.field_ok));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.field_ok));
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        invalidate();
    }

    /**
     * Chat attachments show the percentage in a smaller text.
     */
    public void setChatAttachmentText(boolean chatAttachmentText) {
        textPaint.setTextSize((chatAttachmentText ? 10 : 12) * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressAnimated(float progress) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, Math.max(0f, Math.min(1f, progress)));
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            this.progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(box, ringPaint);
        canvas.drawArc(box, -90, 360 * progress, false, progressPaint);
        if (drawText) {
            String text = String.format(Locale.US, "%d%%", Math.round(progress * 100));
            canvas.drawText(text, getWidth() / 2f,
                    getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
