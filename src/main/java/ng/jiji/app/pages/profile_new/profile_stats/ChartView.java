package ng.jiji.app.pages.profile_new.profile_stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ChartFunction: the periods of paid packages as shaded bands, and the views as a smooth
 * curve through the points along its Bezier control points.
 */
public class ChartView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Path path = new Path();
    private ChartFunction function;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.rgb(0x3D, 0xB8, 0x3A));
        bandPaint.setColor(Color.argb(0x40, 0xFF, 0xA0, 0x10));
    }

    void setFunction(ChartFunction function) {
        this.function = function;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (function == null || function.getPoints().size() < 2) {
            return;
        }
        int n = function.getPoints().size();
        float max = 0;
        for (DataPoint point : function.getPoints()) {
            max = Math.max(max, point.value);
        }
        if (max <= 0) {
            max = 1;
        }
        float stepX = getWidth() / (float) (n - 1);
        float scaleY = getHeight() / max;
        int height = getHeight();

        for (PackagePeriod period : function.getPackagePeriods()) {
            canvas.drawRect(period.from * stepX, 0, period.to * stepX, height, bandPaint);
        }

        // The control points are in point units: x counts points, y is the value.
        for (BezierControlPoints controls : function.getBezierControlPoints()) {
            path.reset();
            path.moveTo(0, height - function.getPoints().get(0).value * scaleY);
            for (int i = 0; i < n - 1; i++) {
                path.cubicTo(controls.p2x[i] * stepX, height - controls.p2y[i] * scaleY,
                        controls.p1x[i + 1] * stepX, height - controls.p1y[i + 1] * scaleY,
                        (i + 1) * stepX, height - function.getPoints().get(i + 1).value * scaleY);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
