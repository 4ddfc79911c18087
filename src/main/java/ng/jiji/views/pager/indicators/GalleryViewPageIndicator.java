package ng.jiji.views.pager.indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dots under an image gallery, the current image's dot lit. Galleries with more images than
 * MAX_DOTS show a window of MAX_DOTS dots that follows the current image.
 */
public class GalleryViewPageIndicator extends LinearLayout {

    static final int MAX_DOTS = 7;

    private static final int ACTIVE = 0xFFFFFFFF;
    private static final int INACTIVE = 0x80FFFFFF;

    private OnClickListener itemClickListener;

    public GalleryViewPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public GalleryViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Taps on a dot go to the listener, with the dot's image index as the view's tag.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Makes the dots for a gallery of count images.
     */
    public void adjustForPages(int count) {
        int dots = Math.min(count, MAX_DOTS);
        if (getChildCount() == dots) return;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(6 * density);
        int margin = Math.round(3 * density);
        for (int i = 0; i < dots; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(INACTIVE);
            dot.setBackground(shape);
            dot.setOnClickListener(itemClickListener);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
    }

    public void notifyDataSetChanged(int current, int count) {
        adjustForPages(count);
        onPageSelected(current, count);
    }

    public void onPageSelected(int index, int count) {
        adjustForPages(count);
        int dots = getChildCount();
        // The window of dots starts so that the current image's dot is inside it.
        int first = Math.max(0, Math.min(index - dots / 2, count - dots));
        for (int i = 0; i < dots; i++) {
            View dot = getChildAt(i);
            dot.setTag(first + i);
            ((GradientDrawable) dot.getBackground()).setColor(first + i == index ? ACTIVE : INACTIVE);
        }
    }
}
