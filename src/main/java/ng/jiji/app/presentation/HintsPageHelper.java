/*
 * Decides when in-app hints appear on a page, using HintsPrefs to filter hints and a
 * HintsPresenter to test target visibility and display them. Hints that can't show yet wait in one
 * of two insertion-ordered maps keyed by hint, so queuing a hint again replaces its view but keeps
 * its place. onUserFinishedScrolling drains the high-priority map first, then the normal one.
 */
package ng.jiji.app.presentation;

import android.content.Context;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.HintsPrefs;

public class HintsPageHelper {

    private final LinkedHashMap<AppHint, View> highPriorityHints = new LinkedHashMap<>();
    private final LinkedHashMap<AppHint, View> pendingHints = new LinkedHashMap<>();
    private final int minBottomOffset;
    private final int minTopOffset;

    private HintsPresenter presenter;

    private HintsPrefs prefs = JijiApp.app().getHintsPrefs();

    public HintsPageHelper(Context context, HintsPresenter presenter) {
        this.presenter = presenter;
        this.minBottomOffset = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        this.minTopOffset = 0;
    }

    public HintsPageHelper(HintsPresenter presenter, int minBottomOffset, int minTopOffset) {
        this.presenter = presenter;
        this.minBottomOffset = minBottomOffset;
        this.minTopOffset = minTopOffset;
    }

    /**
     * Returns true whenever prefs allow the hint, even if it was only queued or display threw.
     * With now false, or a target not yet visible enough, the hint waits for a scroll end.
     */
    public boolean showHint(final AppHint hint, boolean now, final View targetView) {
        if (prefs.shouldShowHint(hint)) {
            try {
                if (now && isViewVisible(targetView, hint.isBottomBarHint())) {
                    if (presenter != null) {
                        presenter.showHintIfNeeded(hint, targetView);
                    }
                } else {
                    pendingHints.put(hint, targetView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean appendHintToQueue(final AppHint hint, final View targetView) {
        if (prefs.shouldShowHint(hint)) {
            pendingHints.put(hint, targetView);
            return true;
        }
        return false;
    }

    /**
     * Same filter as appendHintToQueue, but the hint goes to the map drained first.
     */
    public boolean prependHintToQueue(final AppHint hint, final View targetView) {
        if (prefs.shouldShowHint(hint)) {
            highPriorityHints.put(hint, targetView);
            return true;
        }
        return false;
    }

    public void dismissAllPendingHints() {
        highPriorityHints.clear();
        pendingHints.clear();
    }

    private boolean isViewVisible(View view, boolean isBottomBar) {
        // Bottom-bar hints use a bottom offset of 0; other hints must clear minBottomOffset, which
        // is the bottom bar height when the Context constructor is used.
        return presenter.isViewVisibleEnough(view, minTopOffset, isBottomBar ? 0 : minBottomOffset);
    }

    public void onUserFinishedScrolling() {
        showPendingHints(highPriorityHints);
        showPendingHints(pendingHints);
    }

    private void showPendingHints(LinkedHashMap<AppHint, View> list) {
        if (list.isEmpty()) return;

        final Iterator<Map.Entry<AppHint, View>> iter = list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<AppHint, View> pair = iter.next();
            try {
                final AppHint hint = pair.getKey();
                if (hint != null) {
                    // Entries whose view is still not visible enough stay queued for a later
                    // scroll end.
                    if (isViewVisible(pair.getValue(), hint.isBottomBarHint())) {
                        // Prefs are checked again at display time. The entry is then removed
                        // either way, through the iterator so the loop can continue.
                        if (prefs.shouldShowHint(hint)) {
                            presenter.showHint(hint, pair.getValue());
                        }
                        iter.remove();
                    }
                }
            } catch (Exception e) {
                // A failing entry is logged and stays queued.
                e.printStackTrace();
            }
        }
    }
}
