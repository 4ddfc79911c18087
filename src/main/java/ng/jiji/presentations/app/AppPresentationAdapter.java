/*
 * Supplies the three pages of the onboarding pager, each a PresentationViewHolder with a title and
 * subtitle picked by position. Each holder is kept in a map by position, so that
 * AppPresentationDialog can fetch it through getPageViewHolder and animate its text when the page
 * is selected.
 */
package ng.jiji.presentations.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

import ng.jiji.presentations.R;

public class AppPresentationAdapter extends PagerAdapter {

    /**
     * Holds the most recently created holder for each position; destroyItem leaves entries in
     * place, so a position can return a holder whose view has been removed.
     */
    private final Map<Integer, PresentationViewHolder> pages = new HashMap<>();

    private LayoutInflater inflater;

    AppPresentationAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final PresentationViewHolder page = new PresentationViewHolder(
                inflater.inflate(R.layout.app_presentation_pager_item, container, false)
        );

        // Only positions 0 to 2 are bound, which matches getCount.
        switch (position) {
            case 0:
                page.bind(R.string.app_demo_title1, R.string.app_demo_subtitle1);

                // show the title and the subtitle before animation
                page.getSubtitle().setVisibility(View.VISIBLE);
                page.getTitle().setVisibility(View.VISIBLE);

                break;
            case 1:
                page.bind(R.string.app_demo_title2, R.string.app_demo_subtitle2);
                break;
            case 2:
                page.bind(R.string.app_demo_title3, R.string.app_demo_subtitle3);
                break;
        }

        container.addView(page.getItemView());

        pages.put(position, page);

        return page.getItemView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // Fixed at three to match the cases bound in instantiateItem.
        return 3;
    }

    PresentationViewHolder getPageViewHolder(int position) {
        return pages.get(position);
    }
}
