/*
 * Binds one top-subscription record onto a layout row. The constructor looks up the child views
 * once and gives the same click listener to the whole row and to the upgrade text, and bind fills
 * those views from the model. Tags carry the model to the shared listener: the upgrade view is
 * tagged on every bind, but the row is tagged only when there is remaining text, so a listener
 * reading the row's tag otherwise gets null.
 */
package ng.jiji.app.pages.premium.mysubscription.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;
import ng.jiji.app.storage.CategoryIconsCache;

class TopSubscriptionViewHolder {
	
	static final int LAYOUT = R.layout.block_premium_subscription_top;
	
	final private View itemView;
	final private TextView title;
	final private TextView category;
	final private TextView remaining;
	final private TextView period;
	final private ImageView categoryIcon;
	final private TextView useTops;
	
	TopSubscriptionViewHolder(View itemView, View.OnClickListener clickListener) {
		this.itemView = itemView;
		itemView.setOnClickListener(clickListener);
		
		title = itemView.findViewById(R.id.top_title);
		category = itemView.findViewById(R.id.top_category);
		remaining = itemView.findViewById(R.id.remaining);
		period = itemView.findViewById(R.id.top_period);
		categoryIcon = itemView.findViewById(R.id.top_category_icon);
		
		useTops = itemView.findViewById(R.id.top_upgrade);
		useTops.setOnClickListener(clickListener);
	}
	
	void bind(TopPremiumSubscription topSubscription) {
		title.setText(topSubscription.getTitle());
		category.setText(topSubscription.getCategoryText());
		categoryIcon.setImageResource(CategoryIconsCache.premiumColoredIconForKey(topSubscription.getCategory()));
		
		// A null or empty value is set as is, so the label stays blank and does not read
		// "Remaining: " with nothing after it. The row tag is also cleared so that a tag from an
		// earlier bind does not stay on the row.
		if (topSubscription.getRemaining() == null || topSubscription.getRemaining().isEmpty()) {
			remaining.setText(topSubscription.getRemaining());
			itemView.setTag(null);
		} else {
			remaining.setText(String.format("Remaining: %s", topSubscription.getRemaining()));
			itemView.setTag(topSubscription);
		}
		
		period.setText(topSubscription.getDuration());
		
		// Set on every bind, unlike the row tag, so a click on this view always finds the current
		// subscription.
		useTops.setTag(topSubscription);
	}
	
	public View getItemView() {
		return itemView;
	}
	
}
