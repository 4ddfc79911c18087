package ng.jiji.views.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress (0..1) drawn as an arc over a background ring, in a gradient from the primary to the
 * secondary colour.
 */
public class ArcProgressBar extends View {

    private float progress = 0f;
    private int primary = 0xFF3DB83A;
    private int secondary = 0xFF096F00;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private ValueAnimator animator;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0x1A3DB83A);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColors(int primary, int secondary, int background) {
        this.primary = primary;
        this.secondary = secondary;
        backPaint.setColor(background);
        arcPaint.setShader(null);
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

    public void setProgressAnimated(float progress, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, Math.max(0f, Math.min(1f, progress)));
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            this.progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = backPaint.getStrokeWidth() / 2;
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (arcPaint.getShader() == null && getWidth() > 0) {
            arcPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), primary, secondary, Shader.TileMode.CLAMP));
        }
        canvas.drawArc(box, 0, 360, false, backPaint);
        if (progress > 0) {
            canvas.drawArc(box, -90, 360 * progress, false, arcPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcPaint.setShader(null);
    }
}
