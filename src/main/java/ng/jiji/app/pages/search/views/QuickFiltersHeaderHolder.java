/*
 * Manages the filters header of the search screen, which has one panel for fixed filters and one
 * for the other filter views. The constructor works out one filter width and an 8dp margin. Each
 * later call that fills a panel reuses those values, so every filter view gets the same width. A
 * load failure adds a retry block to the filters panel. setVisible also shows or hides the whole
 * quick-filters root.
 */
package ng.jiji.app.pages.search.views;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

public class QuickFiltersHeaderHolder extends StaticViewHolder {

    static final int LAYOUT = R.layout.block_filters_panel;

    private LinearLayout filtersPanel;
    private LinearLayout fixedFiltersPanel;
    private View quickFiltersRoot;

    private int margin;
    private int filterWidth;

    QuickFiltersHeaderHolder(View view, int empty_error_layout) {
        super(view, empty_error_layout);

        quickFiltersRoot = view.findViewById(R.id.quick_filters_root);
        filtersPanel = view.findViewById(R.id.filters_panel);
        fixedFiltersPanel = view.findViewById(R.id.fixed_filters_panel);

        // The margin is 8dp turned into pixels, and it is truncated by the int cast: at density
        // 2.0 it becomes 16px.
        float dp = view.getResources().getDisplayMetrics().density;
        margin = (int)(8 * dp);
        filterWidth = view.getResources().getDimensionPixelSize(R.dimen.short_filter_width);

        // Taking the narrower screen side keeps the width the same in both orientations. If that
        // side minus ten margins is more than four default widths, the width grows to a quarter of
        // the rest, minus one pixel. For example, with a 1080px side and 16px margins,
        // 1080-160=920. A 200px default gives 800<920, so the width becomes 920/4-1=229.
        int smallestScreenSide = Math.min(
            view.getResources().getDisplayMetrics().heightPixels,
            view.getResources().getDisplayMetrics().widthPixels);
        if(smallestScreenSide - (margin * 10) > 4 * filterWidth)
            filterWidth = (smallestScreenSide - (margin * 10)) / 4 - 1;
    }

    private void displayFiltersInLayout(LinearLayout layout, List<? extends View> views) {
        // Clearing first makes each call replace the earlier views instead of adding to them. Any
        // layout params a view already had are overwritten.
        layout.removeAllViews();

        for(View view : views) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(filterWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(params);

            layout.addView(view);
        }
    }

    void displayStaticFiltersViews(List<? extends View> views) {
        displayFiltersInLayout(fixedFiltersPanel, views);
    }

    void displayFilterViews(List<? extends View> views) {
        displayFiltersInLayout(filtersPanel, views);
    }

    /**
     * The retry block is added without clearing the panel. A tap on retry removes every view in
     * the filters panel, the retry block too, and only then tells the listener.
     */
    public void showLoadingError(View.OnClickListener retryListener) {
        View retryLayout = LayoutInflater.from(filtersPanel.getContext())
            .inflate(R.layout.block_failed_to_load_filters, filtersPanel, false);
        filtersPanel.addView(retryLayout);

        retryLayout.findViewById(R.id.retry).setOnClickListener(v -> {
            filtersPanel.removeAllViews();
            retryListener.onClick(v);
        });
    }

    public void showLoadingState(boolean isLoadMore) {
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        quickFiltersRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
