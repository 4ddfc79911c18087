package ng.jiji.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over a stack of page views: pages are pushed on top and truncated from the top (the
 * levels of a tree being walked).
 */
public class StackViewPager extends ViewPager {

    private final List<View> pages = new ArrayList<>();

    private final PagerAdapter stackAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != container) {
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = pages.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }
    };

    public StackViewPager(Context context) {
        super(context);
        setAdapter(stackAdapter);
    }

    public StackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(stackAdapter);
    }

    public int getPageCount() {
        return pages.size();
    }

    public View getPageAt(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Pushes a page on top; with scrollTo the pager moves to it.
     */
    public void addView(View page, boolean scrollTo) {
        pages.add(page);
        stackAdapter.notifyDataSetChanged();
        if (scrollTo) {
            setCurrentItem(pages.size() - 1, true);
        }
    }

    /**
     * Keeps only the first count pages.
     */
    public void truncatePagesTo(int count) {
        if (count < pages.size()) {
            if (getCurrentItem() >= count) {
                setCurrentItem(Math.max(0, count - 1), false);
            }
            pages.subList(Math.max(0, count), pages.size()).clear();
            stackAdapter.notifyDataSetChanged();
        }
    }
}
