package ng.jiji.views.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of linear lists: asks for the next page when the last items come into view,
 * follows the absolute scroll position y, and reports each scroll step with its direction.
 */
public class EndlessLinearOnScrollListener extends PausableScrollListener {

    /**
     * The next page is asked for when fewer than this many items are left below the last
     * visible one.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * Gets each scroll step: dy (negative towards the top) and the absolute position y.
     */
    public interface ISignificantMotionListener {
        void onVerticalScroll(int dy, int y);
    }

    /**
     * Gets the absolute scroll position after each step.
     */
    public interface IVerticalScrollListener {
        void scrollChanged(int absoluteY);
    }

    /**
     * Gets true when the list starts moving and false when it comes to rest.
     */
    public interface IIdleStateListener {
        void onScrollStateChanged(boolean scrolling);
    }

    private final LinearLayoutManager layoutManager;
    private IIdleStateListener idleStateListener;
    private ILazyLoadListener lazyLoadListener;
    private ISignificantMotionListener motionListener;
    private IVerticalScrollListener accurateScrollListener;
    private boolean handleZeroScroll = true;
    private boolean yPositionTrusted = true;
    /**
     * The item count at which the next page was last asked for; asked again only once it grows.
     */
    private int requestedAtCount = -1;

    /**
     * The absolute scroll position, in pixels from the top.
     */
    public int y = 0;

    public EndlessLinearOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessLinearOnScrollListener withIdleStateListener(IIdleStateListener listener) {
        idleStateListener = listener;
        return this;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (idleStateListener != null) {
            idleStateListener.onScrollStateChanged(newState != RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    public EndlessLinearOnScrollListener withLazyLoadListener(ILazyLoadListener listener) {
        lazyLoadListener = listener;
        return this;
    }

    public EndlessLinearOnScrollListener withSignificantMotionListener(ISignificantMotionListener listener) {
        motionListener = listener;
        return this;
    }

    public EndlessLinearOnScrollListener withAccurateScrollListener(IVerticalScrollListener listener) {
        accurateScrollListener = listener;
        return this;
    }

    /**
     * With false, steps of dy == 0 (re-layouts) are not reported.
     */
    public void setHandleZeroScroll(boolean handleZeroScroll) {
        this.handleZeroScroll = handleZeroScroll;
    }

    /**
     * False after setDummyInitialY, until fixAccurateYPosition or resetScrollInfo.
     */
    public boolean isYPositionTrusted() {
        return yPositionTrusted;
    }

    /**
     * Puts y at a made-up value (e.g. far from the top when the list opens at a saved position).
     */
    public void setDummyInitialY(int y) {
        this.y = y;
        yPositionTrusted = false;
    }

    /**
     * Takes y from the list itself.
     */
    public void fixAccurateYPosition(RecyclerView list) {
        y = list.computeVerticalScrollOffset();
        yPositionTrusted = true;
    }

    @Override
    public void resetScrollInfo() {
        y = 0;
        yPositionTrusted = true;
        requestedAtCount = -1;
    }

    @Override
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        y += dy;
        if (y < 0) {
            y = 0;
        }
        if (dy != 0 || handleZeroScroll) {
            if (accurateScrollListener != null) {
                accurateScrollListener.scrollChanged(y);
            }
            if (motionListener != null) {
                motionListener.onVerticalScroll(dy, y);
            }
        }
        if (lazyLoadListener != null) {
            int count = layoutManager.getItemCount();
            if (count > 0 && count != requestedAtCount
                    && layoutManager.findLastVisibleItemPosition() >= count - VISIBLE_THRESHOLD) {
                requestedAtCount = count;
                lazyLoadListener.onScrolledToEnd();
            }
        }
    }
}
