package ng.jiji.views.pager.indicators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of bulbs, one per page of a ViewPager, the current page's lit.
 */
public class SimpleViewPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private int activeBulb;
    private int inactiveBulb;
    private int bulbSize = 0;

    public SimpleViewPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public SimpleViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setActiveBulb(int drawableRes) {
        activeBulb = drawableRes;
    }

    public void setInactiveBulb(int drawableRes) {
        inactiveBulb = drawableRes;
    }

    /**
     * Bulb width and height in pixels; 0 keeps the drawable's own size.
     */
    public void setFixedBulbSize(int size) {
        bulbSize = size;
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
    }

    /**
     * Rebuilds the bulbs for the pager's pages.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int margin = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView bulb = new ImageView(getContext());
            LayoutParams params = bulbSize > 0 ? new LayoutParams(bulbSize, bulbSize)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(bulb, params);
        }
        onPageSelected(pager == null ? 0 : pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView bulb = (ImageView) getChildAt(i);
            int res = i == position ? activeBulb : inactiveBulb;
            if (res != 0) {
                bulb.setImageResource(res);
            }
            bulb.setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
