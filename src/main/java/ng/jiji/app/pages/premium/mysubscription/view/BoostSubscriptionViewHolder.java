/*
 * Binds one BoostPremiumSubscription to a subscription row, holding views found once in the
 * constructor. The row and its upgrade button share one click listener, and bind stores the boost
 * in their view tags, from which the listener can read the clicked item.
 */
package ng.jiji.app.pages.premium.mysubscription.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.storage.CategoryIconsCache;

class BoostSubscriptionViewHolder {
    static final int LAYOUT = R.layout.block_premium_subscription_boost;

    private final View itemView;
    private final TextView title;
    private final TextView category;
    private final TextView period;
    private final TextView remaining;
    private final TextView upgradeBut;
    private final ImageView categoryIcon;
    private BoostPremiumSubscription boost;

    BoostSubscriptionViewHolder(View itemView, View.OnClickListener clickListener) {
        this.itemView = itemView;
        itemView.setOnClickListener(clickListener);
        title = itemView.findViewById(R.id.boost_title);
        category = itemView.findViewById(R.id.boost_category);
        categoryIcon = itemView.findViewById(R.id.boost_category_icon);
        period = itemView.findViewById(R.id.boost_period);
        remaining = itemView.findViewById(R.id.remaining);
        upgradeBut = itemView.findViewById(R.id.boost_upgrade);
        upgradeBut.setOnClickListener(clickListener);
    }

    public View getItemView() {
        return itemView;
    }

    void bind(BoostPremiumSubscription boost) {
        this.boost = boost;

        title.setText(boost.getFullTitle());
        category.setText(boost.getCategoryText());
        period.setText(String.format("%s - %s", boost.getDateFrom(), boost.getDateTo()));
        categoryIcon.setImageResource(CategoryIconsCache
                .premiumColoredIconForKey(boost.getCategory()));

        // With no remaining text the row's tag is cleared, so a click on the row carries no boost;
        // otherwise the row is tagged and, for "3 days", shows "Remaining: 3 days".
        if (boost.getRemaining() == null || boost.getRemaining().isEmpty()) {
            remaining.setText(boost.getRemaining());
            itemView.setTag(null);
        } else {
            remaining.setText(String.format("Remaining: %s", boost.getRemaining()));
            itemView.setTag(boost);
        }

        // The upgrade button is tagged with the boost in both cases.
        upgradeBut.setTag(boost);
    }

    /**
     * Returns the last bound boost, or null before the first bind.
     */
    BoostPremiumSubscription getBoost() {
        return boost;
    }
}
