package ng.jiji.views.labels;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

/**
 * Builds styled text from pieces: plain text, inline icons and boxed tags.
 */
public class SpannableTextBuilder {

    private final Resources resources;
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public SpannableTextBuilder(Resources resources) {
        this.resources = resources;
    }

    public SpannableTextBuilder text(CharSequence piece) {
        if (piece != null) {
            text.append(piece);
        }
        return this;
    }

    public SpannableTextBuilder text(int stringRes, Object... args) {
        return text(resources.getString(stringRes, args));
    }

    /**
     * An icon of size x size pixels, standing on the text baseline.
     */
    public SpannableTextBuilder image(int drawableRes, int size) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableRes, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
            int start = text.length();
            text.append("\uFFFC");
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * A tag: the label in textSize on a rounded box (corner radius, horizontal and vertical
     * padding in pixels), followed by a space.
     */
    public SpannableTextBuilder textRect(String label, float textSize, float cornerRadius,
                                         float hPadding, float vPadding, int bgColor, int textColor) {
        if (label == null || label.isEmpty()) {
            return this;
        }
        int start = text.length();
        text.append(label);
        text.setSpan(new RectSpan(textSize, cornerRadius, hPadding, vPadding, bgColor, textColor),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(" ");
        return this;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public CharSequence build() {
        return text;
    }

    private static class RectSpan extends ReplacementSpan {
        private final float textSize, radius, hPadding, vPadding;
        private final int bgColor, textColor;

        RectSpan(float textSize, float radius, float hPadding, float vPadding, int bgColor, int textColor) {
            this.textSize = textSize;
            this.radius = radius;
            this.hPadding = hPadding;
            this.vPadding = vPadding;
            this.bgColor = bgColor;
            this.textColor = textColor;
        }

        private Paint tagPaint(Paint paint) {
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            return p;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(tagPaint(paint).measureText(text, start, end) + 2 * hPadding);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            Paint p = tagPaint(paint);
            float width = p.measureText(text, start, end) + 2 * hPadding;
            Paint.FontMetrics metrics = p.getFontMetrics();
            RectF box = new RectF(x, y + metrics.ascent - vPadding, x + width, y + metrics.descent + vPadding);
            p.setColor(bgColor);
            canvas.drawRoundRect(box, radius, radius, p);
            p.setColor(textColor);
            canvas.drawText(text, start, end, x + hPadding, y, p);
        }
    }
}
