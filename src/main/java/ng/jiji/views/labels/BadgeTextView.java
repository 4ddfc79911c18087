package ng.jiji.views.labels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A badge label (e.g. the premium service of an advert): text on a coloured rounded plate with a
 * stripe of an aside colour on its left edge.
 */
public class BadgeTextView extends AppCompatTextView {

    private final Paint asidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasAside = false;

    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours are "#RRGGBB" strings; one that is missing or unreadable leaves that part as it is.
     */
    public void setBadge(String asideColor, String bgColor, String label, String textColor) {
        Integer bg = parse(bgColor);
        if (bg != null) {
            GradientDrawable plate = new GradientDrawable();
            plate.setColor(bg);
            plate.setCornerRadius(2 * getResources().getDisplayMetrics().density);
            setBackground(plate);
        }
        Integer aside = parse(asideColor);
        hasAside = aside != null;
        if (hasAside) {
            asidePaint.setColor(aside);
        }
        Integer text = parse(textColor);
        if (text != null) {
            setTextColor(text);
        }
        setText(label);
        invalidate();
    }

    private static Integer parse(String color) {
        if (color == null || color.isEmpty()) return null;
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasAside) {
            canvas.drawRect(0, 0, 3 * getResources().getDisplayMetrics().density, getHeight(), asidePaint);
        }
    }
}
