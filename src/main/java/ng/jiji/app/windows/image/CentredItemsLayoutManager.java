/*
 * Lays out items in a horizontal row, padded on both sides so the first and last item can sit
 * centred on the screen.
 */
package ng.jiji.app.windows.image;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class CentredItemsLayoutManager extends LinearLayoutManager {

    private int mItemWidth;
    private int mParentWidth;

    CentredItemsLayoutManager(Context context, int itemWidth) {
        super(context, RecyclerView.HORIZONTAL, false);
        mParentWidth = context.getResources().getDisplayMetrics().widthPixels;
        mItemWidth = itemWidth;
        // An item wider than the screen would make padding negative, so both widths become zero.
        if (mItemWidth > mParentWidth) {
            mItemWidth = 0;
            mParentWidth = 0;
        }
    }

    @Override
    public int getPaddingLeft() {
        // E.g. a 1080 px screen and a 300 px item give round(780 / 2f) = 390 on each side.
        return Math.round((mParentWidth - mItemWidth) / 2f);
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }
}
