package ng.jiji.views.utils;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls the nearest scrolling ancestor so that a view shows.
 */
public final class ViewScroll {

    private ViewScroll() {
    }

    public static void scrollIntoView(View view) {
        scrollIntoView(view, Gravity.CENTER_VERTICAL, 0);
    }

    /**
     * Gravity.TOP puts the view's top offset pixels below the top of the scroller; otherwise the
     * view is centred. Posted, so a view just added is laid out first.
     */
    public static void scrollIntoView(View view, int gravity, int offset) {
        if (view == null) return;
        view.post(() -> {
            ViewParent parent = view.getParent();
            while (parent != null && !(parent instanceof ScrollView) && !(parent instanceof NestedScrollView)) {
                parent = parent.getParent();
            }
            if (!(parent instanceof View)) return;
            View scroller = (View) parent;
            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
            ((android.view.ViewGroup) scroller).offsetDescendantRectToMyCoords(view, rect);
            int target = gravity == Gravity.TOP
                    ? rect.top - offset
                    : rect.centerY() - scroller.getHeight() / 2;
            target = Math.max(0, target);
            if (scroller instanceof ScrollView) {
                ((ScrollView) scroller).smoothScrollTo(0, target);
            } else {
                ((NestedScrollView) scroller).smoothScrollTo(0, target);
            }
        });
    }
}
