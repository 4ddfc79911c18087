package ng.jiji.views.fields;

import android.view.ViewGroup;

/**
 * This interface is used for views that needs an explicitly set margins.
 */
public interface ICustomMarginView {
    /**
     * Margins are written into the given params object; nothing is returned.
     */
    void setupMargins(ViewGroup.MarginLayoutParams params);
}
