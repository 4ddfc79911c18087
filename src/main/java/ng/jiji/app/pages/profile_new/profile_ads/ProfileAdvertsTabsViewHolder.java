/*
 * Shows a horizontal strip of advert-section tabs, each with an icon, a title and an ad count, and
 * highlights the selected one. The outer holder sets up a RecyclerView whose adapter calls back
 * into this class to create and bind every tab cell. setTabs supplies the sections, while
 * setCounts and setCurrentTab store shared state and force a full rebind, so counts and highlight
 * refresh together. Clicks on any tab go to the one listener passed to the constructor.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BindableItemAdapter;
import ng.jiji.views.adapters.IItemViewBinder;
import ng.jiji.views.cells.StaticViewHolder;

/**
 * Acts as its own item binder, so the adapter it builds calls layoutForItem, createItemView and
 * bindItem here.
 */
class ProfileAdvertsTabsViewHolder extends StaticViewHolder implements
        IItemViewBinder<AdsSection, ProfileAdvertsTabsViewHolder.AdsSectionViewHolder> {

    static final int LAYOUT = R.layout.block_profile_ads_tabs;

    private BindableItemAdapter<AdsSection, AdsSectionViewHolder> adapter;
    private View.OnClickListener listener;
    private int tabWidth;

    /**
     * Compared by reference in bindItem, so a tab is highlighted only when the very same
     * AdsSection object is passed.
     */
    private AdsSection currentTab = AdsSection.ACTIVE;
    /**
     * Stays null until setCounts is called; while null, every tab shows an empty count.
     */
    private Map<AdsSection, Integer> adsCounts;
    private Map<AdsSection, Integer> lastViewedCounts;

    ProfileAdvertsTabsViewHolder(View view, View.OnClickListener listener) {
        super(view, LAYOUT);
        this.listener = listener;

        RecyclerView tabs = view.findViewById(R.id.tabs);
        tabs.setLayoutManager(new LinearLayoutManager(tabs.getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new BindableItemAdapter<>(tabs.getContext(), listener, this);
        tabs.setAdapter(adapter);

        // Width in pixels is converted to dp so the range check below works the same at any screen
        // density.
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        float density = view.getResources().getDisplayMetrics().density;
        float screenWidthDP = screenWidth / density;

        // on typical phone widths, fit five tabs across the screen
        if (screenWidthDP > 310 && screenWidthDP < 430) {
            // Takes off 12dp and splits the rest five ways; for 1080 px at density 3 (360 dp) this
            // gives (1080 - 36) / 5 = 208 px.
            tabWidth = (int) ((screenWidth - 12 * density) / 5f);
        } else {
            // Zero tells createItemView to keep the width from the inflated layout.
            tabWidth = 0;
        }
    }

    void setCounts(Map<AdsSection, Integer> adsCounts, Map<AdsSection, Integer> lastViewedCounts) {
        this.adsCounts = adsCounts;
        this.lastViewedCounts = lastViewedCounts;
        // Rebinds every tab so the new counts show at once.
        adapter.notifyDataSetChanged();
    }

    void setTabs(List<? extends AdsSection> tabs) {
        adapter.setItems(tabs);
    }

    void setCurrentTab(AdsSection tab) {
        currentTab = tab;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int layoutForItem(AdsSection item) {
        return AdsSectionViewHolder.LAYOUT;
    }

    @Override
    public AdsSectionViewHolder createItemView(@LayoutRes int layout, ViewGroup parent, LayoutInflater inflater) {
        View cellLayout = inflater.inflate(layout, parent, false);

        // Fixed width is applied only on the phone widths chosen in the constructor.
        if (tabWidth > 0) {
            cellLayout.setLayoutParams(
                    new ViewGroup.MarginLayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return new AdsSectionViewHolder(cellLayout, listener);
    }

    @Override
    public void bindItem(AdsSectionViewHolder holder, AdsSection item, int position) {
        // The tag records which section the cell last showed, so the background and title are
        // reset only when a recycled cell moves to another section; counts and colours below are
        // set on every bind.
        if (!item.equals(holder.backgroundView.getTag())) {
            holder.backgroundView.setTag(item);
            holder.backgroundView.setBackgroundResource(item.getTabBackground());
            holder.titleView.setText(item.getLabel());
        }

        if (adsCounts == null) {
            holder.countView.setText(null);
        } else {
            Integer allCount = adsCounts.get(item);
            // A section missing from the map counts as zero.
            if (allCount == null) {
                allCount = 0;
            }
            // lastViewedCounts must be non-null whenever adsCounts is, because get is called on it
            // without a check.
            Integer lastCount = lastViewedCounts.get(item);
            // With 12 ads and 9 last viewed the cell shows "12 (+3)" with +3 in bold; a missing or
            // equal-or-higher last count shows just "12".
            if (lastCount != null && lastCount < allCount) {
                int newCount = allCount - lastCount;
                holder.countView.setText(TextUtils.htmlFormat("%d (<b>+%d</b>)", allCount, newCount));
            } else {
                // Locale.US keeps the digits ASCII whatever the device language is.
                holder.countView.setText(String.format(Locale.US, "%d", allCount));
            }
        }

        if (item == currentTab) {
            holder.iconView.setImageResource(item.getActiveTabIcon());
            holder.backgroundView.setActivated(true);
            holder.titleView.setTextColor(Color.WHITE);
            holder.countView.setTextColor(Color.WHITE);
        } else {
            holder.iconView.setImageResource(item.getInactiveTabIcon());
            holder.backgroundView.setActivated(false);
            holder.titleView.setTextColor(item.textColor());
            holder.countView.setTextColor(item.textColor());
        }
    }

    /**
     * Holds the views of one tab; the click listener sits on the section view, which bindItem tags
     * with its AdsSection.
     */
    static class AdsSectionViewHolder extends RecyclerView.ViewHolder {

        private static final int LAYOUT = R.layout.block_profile_ads_tab;

        private View backgroundView;
        private ImageView iconView;
        private TextView titleView;
        private TextView countView;

        AdsSectionViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.section);
            backgroundView.setOnClickListener(listener);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.text);
            countView = itemView.findViewById(R.id.count);
        }
    }
}
