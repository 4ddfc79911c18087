/*
 * Fills a rectangle with one solid color, and each of its four corners can have its own radius.
 * The constructors and setRadius only store the radii. onBoundsChange turns them and the current
 * bounds into a cached Path, and draw fills that path. Alpha and the color filter go straight to
 * the shared Paint.
 */
package ng.jiji.views.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable {

    private final Path path = new Path();
    private final RectF cornerRect = new RectF();
    private final Paint paint = new Paint();
    private float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;

    /**
     * Radii are given clockwise from the top left: tl, tr, br, bl. Anti-aliasing smooths the
     * curved edges.
     */
    public RoundedDrawable(int fillColor, float tl, float tr, float br, float bl) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        topLeftRadius = tl; topRightRadius = tr;
        bottomLeftRadius = bl; bottomRightRadius = br;
    }

    public RoundedDrawable(int fillColor, float radiusDp) {
        this(fillColor, radiusDp, radiusDp, radiusDp, radiusDp);
    }

    public RoundedDrawable(int color) {
        this(color, 0f);
    }

    /**
     * Only stores the radii; the path is rebuilt from them the next time onBoundsChange runs.
     */
    public void setRadius(float tl, float tr, float br, float bl) {
        topLeftRadius = tl; topRightRadius = tr;
        bottomLeftRadius = bl; bottomRightRadius = br;
    }

    public void setRadius(float r) {
        topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = r;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Traces the outline clockwise from 0,0 using the bounds' width and height. Each corner is
        // a straight edge followed by an arc, and a radius of 0 skips the arc so the edge runs to
        // the corner point itself. For width 100, height 40 and radius 8, the top edge runs from
        // (8,0) to (92,0), then the arc in box (84,0)-(100,16) sweeps from -90 to 0 degrees and
        // ends at (100,8).
        path.rewind();
        path.moveTo(topLeftRadius, 0f);
        path.lineTo(bounds.width() - topRightRadius, 0f);

        if (topRightRadius > 0f) {
            cornerRect.left = bounds.width() - 2f * topRightRadius;
            cornerRect.right = bounds.width();
            cornerRect.top = 0f;
            cornerRect.bottom = 2f * topRightRadius;
            // With forceMoveTo false the arc is joined to the current point by a line, so the
            // contour stays connected.
            path.arcTo(cornerRect, -90f, 90f, false);
        }
        path.lineTo(bounds.width(), bounds.height() - bottomRightRadius);

        if (bottomRightRadius > 0f) {
            cornerRect.left = bounds.width() - 2f * bottomRightRadius;
            cornerRect.right = bounds.width();
            cornerRect.top = bounds.height() - 2f * bottomRightRadius;
            cornerRect.bottom = bounds.height();
            path.arcTo(cornerRect, 0f, 90f, false);
        }
        path.lineTo(bottomLeftRadius, bounds.height());

        if (bottomLeftRadius > 0f) {
            cornerRect.left = 0f;
            cornerRect.right = 2f * bottomLeftRadius;
            cornerRect.top = bounds.height() - 2f * bottomLeftRadius;
            cornerRect.bottom = bounds.height();
            path.arcTo(cornerRect, 90f, 90f, false);
        }
        // The contour is not closed explicitly; filling the path closes it back to the start
        // point.
        path.lineTo(0f, topLeftRadius);

        if (topLeftRadius > 0f) {
            cornerRect.left = 0f;
            cornerRect.right = 2f * topLeftRadius;
            cornerRect.top = 0f;
            cornerRect.bottom = 2f * topLeftRadius;
            path.arcTo(cornerRect, 180f, 90f, false);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the rounded corners stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
