package ng.jiji.app.pages.advert.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.ad.AdDatePrice;

/**
 * The advert's price history as a line chart: one point per date, from the oldest on the left,
 * each with its price label above and its date below.
 */
public class PriceChartView extends View {

    private final List<AdDatePrice> data = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PriceChartView(Context context) {
        this(context, null);
    }

    public PriceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0x3D, 0xB8, 0x3A));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.rgb(0x3D, 0xB8, 0x3A));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<AdDatePrice> prices) {
        data.clear();
        if (prices != null) {
            data.addAll(prices);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (AdDatePrice price : data) {
            min = Math.min(min, price.getValue());
            max = Math.max(max, price.getValue());
        }
        float text = textPaint.getTextSize();
        float left = getPaddingLeft() + 3 * text;
        float right = getWidth() - getPaddingRight() - 3 * text;
        float top = getPaddingTop() + 2 * text;
        float bottom = getHeight() - getPaddingBottom() - 2 * text;
        float step = data.size() > 1 ? (right - left) / (data.size() - 1) : 0;

        Path path = new Path();
        for (int i = 0; i < data.size(); i++) {
            AdDatePrice price = data.get(i);
            float x = data.size() > 1 ? left + i * step : (left + right) / 2;
            float y = max == min ? (top + bottom) / 2
                    : bottom - (price.getValue() - min) * (bottom - top) / (max - min);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            canvas.drawCircle(x, y, text / 3, pointPaint);
            if (price.getLabel() != null) canvas.drawText(price.getLabel(), x, y - text / 2, textPaint);
            if (price.getDate() != null) canvas.drawText(price.getDate(), x, bottom + 1.5f * text, textPaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
