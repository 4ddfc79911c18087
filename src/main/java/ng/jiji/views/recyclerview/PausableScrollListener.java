package ng.jiji.views.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that can be switched off for a while (e.g. while the list jumps to a restored
 * position), so those scrolls reach no one.
 */
public abstract class PausableScrollListener extends RecyclerView.OnScrollListener {

    private boolean enabled = true;

    public void setScrollListenerEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isScrollListenerEnabled() {
        return enabled;
    }

    /**
     * Forgets what was learnt of the list (position, pages asked for), e.g. after a refresh.
     */
    public void resetScrollInfo() {
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (enabled) {
            onListScrolled(recyclerView, dx, dy);
        }
    }

    protected abstract void onListScrolled(RecyclerView recyclerView, int dx, int dy);
}
