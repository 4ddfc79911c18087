package ng.jiji.app.pages.search.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.select.popupselect.PopupSelectView;
import ng.jiji.views.layouts.FlowLimitedLayout;

/**
 * Header holding the sort selector and label, plus an optional time period selector in the same
 * flow layout.
 */
class SortFiltersHeaderHolder extends StaticViewHolder {

    static final int LAYOUT = R.layout.block_sort_filters_panel;

    private final FlowLimitedLayout filtersPanel;
    private TimePeriodPopupSelectView timePeriodView;

    private final int filterHeight;
    private final TextView label;
    private final SortOrderPopupSelectView sortView;

    SortFiltersHeaderHolder(View view) {
        super(view, LAYOUT);

        filtersPanel = view.findViewById(R.id.filters_panel);
        label = view.findViewById(R.id.label);
        sortView = view.findViewById(R.id.sort);

        sortView.setAppearanceSettings(new AppearanceSettings.Builder().compact().build());

        float dp = view.getResources().getDisplayMetrics().density;
        // Fixed height for added filter views: 40 dp, e.g. 120 px at density 3.
        filterHeight = (int)(40 * dp);
    }

    PopupSelectView<SortOrder> getSortView() {
        return sortView;
    }

    /**
     * Inflates a new time period selector and replaces any extra views already in the panel. The
     * caller keeps the returned view.
     */
    TimePeriodPopupSelectView addTimePeriodView() {
        View filterView = LayoutInflater.from(itemView.getContext())
            .inflate(R.layout.block_sort_filter_time_period, filtersPanel, false);

        TimePeriodPopupSelectView popupSelectView = filterView.findViewById(R.id.time_period);
        popupSelectView.setAppearanceSettings(new AppearanceSettings.Builder().compact().build());

        displayFilterViews(Collections.singletonList(filterView));

        return popupSelectView;
    }

    public TimePeriodPopupSelectView getTimePeriodView() {
        return timePeriodView;
    }

    /**
     * Removes every added view, leaving only the sort view and the label.
     */
    void removeTimePeriod() {
        displayFilterViews(Collections.emptyList());
    }

    private void displayFilterViews(List<? extends View> filters) {
        // Iterating backwards keeps the indices of children not yet visited stable while views are
        // removed.
        for (int i = filtersPanel.getChildCount() - 1; i >= 0; i--) {
            View child = filtersPanel.getChildAt(i);
            if (child != sortView && child != label) { // remove all views in panel, except the sort view and the label
                filtersPanel.removeViewAt(i);
            }
        }

        for(View view : filters) {
            view.setLayoutParams(new FlowLimitedLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, filterHeight));
            filtersPanel.addView(view);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        filtersPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
