package ng.jiji.views.bars;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background of the bottom tab bar: a bar of the given height at the bottom of the bounds, with a
 * round bump of holeRadius in the middle (for the central button, gapped from it), and an
 * optional shadow along its top edge and around the bump.
 */
public class BottomBarDrawable extends Drawable {

    private final float barHeight;
    private final float holeRadius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean hasShadow = false;

    public BottomBarDrawable(float barHeight, float holeRadius, float gap, int color) {
        this.barHeight = barHeight;
        this.holeRadius = holeRadius;
        this.gap = gap;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The bar's shadow (offset dx, dy, blur radius, colour) and the bump's own shadow colour.
     * Shadows need a software layer: see getLayerType().
     */
    public void setShadow(float dx, float dy, float radius, int shadowColor, int buttonShadowColor) {
        hasShadow = true;
        paint.setShadowLayer(radius, dx, -dy, shadowColor);
        buttonShadowPaint.setColor(0);
        buttonShadowPaint.setShadowLayer(radius, dx, -dy, buttonShadowColor);
        invalidateSelf();
    }

    public int getLayerType() {
        return hasShadow ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        path.reset();
        float top = bounds.bottom - barHeight;
        path.addRect(bounds.left, top, bounds.right, bounds.bottom, Path.Direction.CW);
        if (holeRadius > 0) {
            float r = holeRadius + gap;
            path.addOval(new RectF(bounds.centerX() - r, top - r / 2, bounds.centerX() + r, top + 1.5f * r),
                    Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasShadow && holeRadius > 0) {
            canvas.drawCircle(getBounds().centerX(), getBounds().bottom - barHeight + (holeRadius + gap) / 2,
                    holeRadius + gap, buttonShadowPaint);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
