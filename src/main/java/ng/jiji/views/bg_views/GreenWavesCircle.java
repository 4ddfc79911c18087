/*
 * Draws a pulsing green target: a solid disc plus three rings that grow from half the disc's
 * radius out to the full wave radius while fading, staggered a third of a period apart, with an
 * optional translucent circle on top. onDraw ends by calling invalidate, so frames keep coming
 * while the view is drawn, and changes to the center or aura appear on the next frame. The center
 * starts at the middle of the screen rather than of the view.
 */
package ng.jiji.views.bg_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ng.jiji.views.R;

public class GreenWavesCircle extends View {

    Paint green;
    private Paint white;

    /**
     * Refilled each frame with the three ring times, 1333 ms apart within the 4000 ms period.
     */
    final int[] timeFrames = new int[3];
    final int PERIOD_MS = 4000;
    final int OFFSET_MS = PERIOD_MS / timeFrames.length;

    private final RectF rect = new RectF(0, 0 ,1, 1);
    final float OPAQUE_FRAME = 0.7f;
    final int MAX_WAVE_ALPHA = 170;
    float whiteCircleRadius = 0;
    int centerX, centerY;

    public GreenWavesCircle(Context context) {
        super(context);
        init(context);
    }

    public GreenWavesCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GreenWavesCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GreenWavesCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Requests a new frame on becoming visible, which starts the onDraw redraw loop again.
        if (visibility == VISIBLE) invalidate();
    }

    void init(Context context) {
        green = new Paint();
        green.setColor(context.getResources().getColor(R.color.green_bright));
        green.setStyle(Paint.Style.FILL);
        green.setAntiAlias(true);

        white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(0x7fffffff);

        centerX = context.getResources().getDisplayMetrics().widthPixels/2;
        centerY = context.getResources().getDisplayMetrics().heightPixels/2;

        invalidate();
    }

    /**
     * A square root makes rings expand and fade fastest early in their cycle: phase 0.25 becomes
     * 0.5.
     */
    private float interpolate(float x) {
        return (float)Math.sqrt(x);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth(), height = getHeight();

        float maxRadius = Math.min(width, height)*0.8f;
        float closedRadius = maxRadius * OPAQUE_FRAME;

        timeFrames[0] = (int)(System.currentTimeMillis()%PERIOD_MS);
        timeFrames[1] = (timeFrames[0] + OFFSET_MS) % PERIOD_MS;
        timeFrames[2] = (timeFrames[1] + OFFSET_MS) % PERIOD_MS;

        green.setAlpha(0xff);
        canvas.drawCircle(centerX, centerY, closedRadius, green);

        for (int timeFrame : timeFrames) {
            float phase = timeFrame / (float)PERIOD_MS;
            phase = interpolate(phase);// to get smoother animation
            green.setAlpha((int)(MAX_WAVE_ALPHA*(1f - phase)));
            // Example: a 200x400 view gives maxRadius 160 and closedRadius 112, so at phase 0.5
            // the ring has radius 56 + 0.5*104 = 108 and alpha 85.
            float radius = closedRadius / 2f + phase * (maxRadius - closedRadius/2f);
            canvas.drawCircle(centerX, centerY, radius, green);
        }

        if (whiteCircleRadius > 0) {
            canvas.drawCircle(centerX, centerY, whiteCircleRadius, white);
        }
        invalidate();
    }

    private void prepareRectForFrame(int width, int height, float x) {
        rect.left = x;
        rect.top = x;
        rect.right = width - x;
        rect.bottom = height - x;
    }

    /**
     * A radius of 0 or less hides the circle.
     */
    public void showFixedAura(float radius, int color) {
        white.setColor(color);
        whiteCircleRadius = radius;
    }

    public void setWavesCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void offsetXY(float dx, float dy) {
        // The int compound assignment truncates float offsets to whole pixels.
        centerX += dx;
        centerY += dy;
        invalidate();
    }
}
