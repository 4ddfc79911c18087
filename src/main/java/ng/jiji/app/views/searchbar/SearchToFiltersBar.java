package ng.jiji.app.views.searchbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;

/**
 * Extended {@link SearchBar} bar which allows to toggle between
 * search line and filter block
 */
public class SearchToFiltersBar extends SearchBar {

    public SearchToFiltersBar(Context context) {
        super(context);
    }

    public SearchToFiltersBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchToFiltersBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_search_to_filters;
    }

    //bind UI state

    private View searchToggleBlock;
    private View filtersToggleBlock;
    private LinearLayout dynamicFiltersLayout;
    private LinearLayout fixedFiltersLayout;
    private View moreFiltersLayout;

    @Override
    protected void bindSubviews() {
        super.bindSubviews();

        searchToggleBlock = findViewById(R.id.search_toggle_block);
        filtersToggleBlock = findViewById(R.id.filters_toggle_block);
        dynamicFiltersLayout = findViewById(R.id.filters_panel);
        fixedFiltersLayout = findViewById(R.id.fixed_filters_panel);
        moreFiltersLayout = findViewById(R.id.more_filters);
    }

    private int margin;

    @Override
    protected void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Eight density-independent pixels converted to pixels. For example, density 2.0 gives 16
        // px. It is used as the left and right margin of each filter view.
        margin = (int)(metrics.density * 8);

        // The margin is assigned before super.init runs, so it is already set for anything that
        // init reaches.
        super.init(context);
    }

    public void showStaticFilters(Collection<? extends View> filters) {
        showFiltersInLayout(filters, fixedFiltersLayout);
    }

    public void showDynamicFilters(Collection<? extends View> filters) {
        showFiltersInLayout(filters, dynamicFiltersLayout);
    }

    public void showMoreFiltersButton(final View.OnClickListener listener) {
        moreFiltersLayout.findViewById(R.id.filter_btn).setOnClickListener(listener);
        // moreFiltersCount is assigned only here. Until this runs, updateFiltersCount leaves the
        // badge alone.
        moreFiltersCount = moreFiltersLayout.findViewById(R.id.more_filters_cnt);
        moreFiltersCount.setVisibility(View.GONE);
        moreFiltersLayout.setVisibility(View.VISIBLE);
    }

    public View getFiltersToggleBlock() {
        return filtersToggleBlock;
    }

    private TextView moreFiltersCount;

    /**
     * Clears the layout first, so each call replaces the previous filters rather than adding to
     * them. An empty collection leaves the layout empty. Each view's own layout params are
     * replaced with WRAP_CONTENT, horizontal margins and vertical centering.
     */
    private void showFiltersInLayout(Collection<? extends View> filters, LinearLayout layout) {
        layout.removeAllViews();
        for (View v : filters) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 0;
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.gravity = Gravity.CENTER_VERTICAL;
            v.setLayoutParams(params);
            layout.addView(v);
        }
    }

    @Override
    public void updateFiltersCount(int cnt) {
        super.updateFiltersCount(cnt);

        // Null until showMoreFiltersButton has been called.
        if (moreFiltersCount != null) {
            // For example, cnt 3 shows a bold "+3". Zero or a negative count hides the badge.
            if (cnt > 0) {
                moreFiltersCount.setText(TextUtils.htmlFormat("<b>+%d</b>", cnt));
                moreFiltersCount.setVisibility(View.VISIBLE);
            } else {
                moreFiltersCount.setVisibility(View.GONE);
            }
        }
    }

    //*** Filter functions *****************************************************

    private ObjectAnimator animator;
    private float filterFactor = 0.0f; //0 = show searchToggleBlock; 1 = show filtersToggleBlock

    /**
     * Both flags start true. The first setFilterFactor call that changes the value hides whichever
     * block lies on the other side of 0.5.
     */
    private boolean isSearchVisible = true; //visibility flag for searchToggleBlock
    private boolean isFiltersVisible = true; //visibility flag for filtersToggleBlock
    /**
     * Target state. The show methods return early when it already matches, so repeated calls do
     * not restart the animation.
     */
    private boolean isFiltersVisibleRequested = false;

    public void showSearchPanel(boolean animate) {
        if (!isFiltersVisibleRequested) {
            return;
        }
        isFiltersVisibleRequested = false;
        if (animate) {
            animateToFilterFactor();

        } else {
            setFilterFactor(0.0f);
        }
    }

    public void showFiltersPanel(boolean animate) {
        if (isFiltersVisibleRequested) {
            return;
        }
        isFiltersVisibleRequested = true;
        if (animate) {
            animateToFilterFactor();

        }else {
            setFilterFactor(1.0f);
        }
    }

    /**
     * The animator is created once and reused. start() runs the factor from 0 toward 1, and
     * reverse() runs it back toward 0.
     */
    private void animateToFilterFactor(){
        if (animator == null) {
            // The property name is resolved to setFilterFactor/getFilterFactor. Renaming or hiding
            // those methods stops the animation from driving this view.
            animator = ObjectAnimator.ofFloat(this, "filterFactor", 0.0f, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On end, the factor snaps to the requested state, so the final value matches
                    // the last request.
                    setFilterFactor(isFiltersVisibleRequested ? 1.0f : 0.0f);
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }
        // The values are set again from 0 to 1, so reverse() has a range to run back over.
        animator.setFloatValues(0.0f, 1.0f);
        if (isFiltersVisibleRequested) {
            animator.start();
        } else {
            animator.reverse();
        }
    }

    public boolean isSearchTotallyVisible() {
        // True only when the search block is shown and fully in place. Any partial factor returns
        // false.
        return isSearchVisible && filterFactor == 0.f;
    }

    /**
     * Below or at 0.5 the search block is shown; above 0.5 the filters block is shown. The shown
     * block slides from -2*height*distance. For example, 0.75 moves the filters block by
     * -0.5*height, 1.0 moves it by 0, and 0.25 moves the search block by -0.5*height. An unchanged
     * value returns early.
     */
    public void setFilterFactor(float filterFactor) {
        //noinspection ConstantConditions//not only for animator
        if (this.filterFactor == filterFactor) {
            return;
        }
        this.filterFactor = filterFactor;
        if (filterFactor > 0.5f) {
            if (isSearchVisible) {
                isSearchVisible = false;
                // The hidden block is parked one full height up, so it starts out of place when it
                // is shown again.
                searchToggleBlock.setTranslationY(-searchToggleBlock.getHeight());
                searchToggleBlock.setVisibility(View.INVISIBLE);
            }
            if (!isFiltersVisible) {
                filtersToggleBlock.setVisibility(View.VISIBLE);
                isFiltersVisible = true;
            }
            filtersToggleBlock.setTranslationY(-filtersToggleBlock.getHeight() * 2 * (1 - filterFactor));

        } else {
            if (isFiltersVisible) {
                isFiltersVisible = false;
                filtersToggleBlock.setTranslationY(-filtersToggleBlock.getHeight());
                filtersToggleBlock.setVisibility(View.INVISIBLE);
            }
            if (!isSearchVisible) {
                searchToggleBlock.setVisibility(View.VISIBLE);
                isSearchVisible = true;
            }
            searchToggleBlock.setTranslationY(-searchToggleBlock.getHeight() * 2 * filterFactor);
        }
    }

    public float getFilterFactor() {
        return filterFactor;
    }

}
