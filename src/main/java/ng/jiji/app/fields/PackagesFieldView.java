/*
 * Shows one card per premium service group in a container and tracks which package is currently
 * chosen. showPackages rebinds the cards, reusing existing holders by position and trimming
 * surplus ones. Clicks on a card or a duration come back here through the holders; they update the
 * chosen marks and are reported to the listener. Selection handling reads the groups stored by
 * showPackages, so it must run first.
 */
package ng.jiji.app.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.views.fields.ICustomMarginView;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

public class PackagesFieldView extends SimpleInputView
        implements IPackagesFieldView, View.OnClickListener, ICustomMarginView {

    private TextView labelView;
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * Holders stay aligned by index with both the groups list and the container's child views.
     */
    private final List<PostPackageViewHolder> viewHolders = new ArrayList<>();

    private List<PremiumServiceGroup> groups;
    private PremiumServiceItem currentItem = null;

    private OnValueChangedListener<PremiumServiceItem> listener;

    public PackagesFieldView(Context context) {
        super(context);
    }

    public PackagesFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackagesFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setListener(OnValueChangedListener<PremiumServiceItem> listener) {
        this.listener = listener;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        labelView = findViewById(R.id.label);
        container = findViewById(R.id.packages_container);

        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_packages;
    }

    @Override
    public void showLabel(CharSequence label) {
        labelView.setText(label);
    }

    @Override
    public void showFieldState(ValueState state) {
        // not relevant
    }

    @Override
    public void clearValue() {
        // Drops every card and its holder. The stored groups and chosen package are kept.
        viewHolders.clear();
        container.removeAllViews();
    }

    @Override
    public void showPackages(List<PremiumServiceGroup> groups, PremiumServiceItem chosen) {
        this.groups = groups;
        this.currentItem = chosen;

        int index = 0;
        for (PremiumServiceGroup group: groups) {
            PremiumServiceItem item = group.getSelectedPackage();
            PostPackageViewHolder holder;

            // A new card is inflated only when there are more groups than holders. Otherwise the
            // holder at the same position is reused.
            if (index >= viewHolders.size()) {
                View view = inflater.inflate(PostPackageViewHolder.LAYOUT, container, false);
                holder = new PostPackageViewHolder(view, this);
                viewHolders.add(holder);
                container.addView(view);
            } else {
                holder = viewHolders.get(index);
            }

            // Refilling is skipped when the holder already shows this group or package, so
            // unchanged cards are not rebound.
            if (!holder.isFilledWithGroup(group)) {
                holder.fillGroup(group, item);
            }
            if (!holder.isFilledWithPackage(item)) {
                holder.fill(item);
            }
            // A card is marked chosen when the current package belongs to its group, not only when
            // it equals the group's selected package.
            holder.setChosen(item, currentItem != null && group.getPackages().contains(currentItem), true);

            ++index;
        }

        // With 5 holders and 3 groups, holders 3 and 4 are dropped, and the same trailing views
        // are removed from the container.
        if (viewHolders.size() > index) {
            viewHolders.subList(index, viewHolders.size()).clear();
        }
        if (container.getChildCount() > index) {
            container.removeViews(index, container.getChildCount() - index);
        }
    }

    private void showSelectedPackage(PremiumServiceItem item) {
        // Identity check: choosing the package that is already current changes nothing here,
        // though onClick still notifies the listener.
        if (this.currentItem == item) {
            return;
        }

        this.currentItem = item;

        // Looping to the shorter of the two lists keeps each index valid in both.
        int size = Math.min(viewHolders.size(), groups.size());
        for (int i = 0; i < size; i++) {
            boolean selected = currentItem != null
                    && groups.get(i).getPackages().contains(currentItem);

            PostPackageViewHolder holder = viewHolders.get(i);
            holder.setChosen(item, selected, true);
            // The chosen card switches to showing the clicked package when it was showing a
            // different one.
            if (selected && !holder.isFilledWithPackage(item)) {
                holder.fill(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        PremiumServiceItem item;
        int id = view.getId();
        // Card clicks carry the group as their tag and select that group's selected package.
        // Duration clicks carry the package itself. Clicks on other views are ignored.
        if (id == R.id.premium_item) {
            item = ((PremiumServiceGroup) view.getTag()).getSelectedPackage();
        } else if (id == R.id.duration) {
            item = (PremiumServiceItem) view.getTag();
        } else {
            return;
        }

        showSelectedPackage(item);
        if (listener != null) {
            listener.onValueChanged(item);
        }
    }

    @Override
    public void setupMargins(ViewGroup.MarginLayoutParams layoutParams) {
        // Clears the left and right margins of this field's layout params. Top and bottom stay as
        // given.
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
    }
}
