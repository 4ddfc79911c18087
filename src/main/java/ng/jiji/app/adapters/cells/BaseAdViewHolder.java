/*
 * Base list cell that binds an AdItem's title, price, location, description, main attribute,
 * viewed and new markers, premium badge and paid label. fillAd is the entry point. It stores the
 * item as the view tag, which isFilledWith compares by identity to skip rebinding the same object,
 * and it then calls protected fill steps that subclasses override. forceRedraw returns false here
 * and lets subclasses turn off that skip. Title and price are used without null checks, while the
 * other views are optional, so layouts may omit them.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.utils.DP;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdvertPaidInfo;
import ng.jiji.bl_entities.ad.attributes.AdItemAttribute;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.views.labels.BadgeTextView;
import ng.jiji.views.labels.SpannableTextBuilder;

public class BaseAdViewHolder extends RecyclerView.ViewHolder {

	public static final int LAYOUT = R.layout.item_ad_no_images;

	protected TextView title;
	protected TextView description;
	protected TextView price;
	protected TextView placeDate;
	protected CardView card;
	private View newAd;
	protected BadgeTextView premiumBadge;
	protected TextView paidInfo;
	protected TextView viewed;
	protected View fav;

	protected TextView mainAttribute;

	public BaseAdViewHolder(View itemView) {
		super(itemView);

		newAd = itemView.findViewById(R.id.new_ad);
		title = (TextView)itemView.findViewById(R.id.adTitle);
		description = (TextView)itemView.findViewById(R.id.adDescription);
		price = (TextView)itemView.findViewById(R.id.adPrice);
		placeDate = (TextView)itemView.findViewById(R.id.adPlaceDate);
		card = itemView.findViewById(R.id.card_view);
		premiumBadge = itemView.findViewById(R.id.premium_badge);
		paidInfo = itemView.findViewById(R.id.paid_info);
		viewed = itemView.findViewById(R.id.adViewed);
		fav = itemView.findViewById(R.id.fav);

		mainAttribute = itemView.findViewById(R.id.main_attribute);
	}

	/**
	 * The premium badge shows only when the item has both a badge and badge params. After
	 * setBadge, a non-empty badge label is set as the text. Any missing piece hides the view, so a
	 * recycled cell loses a previous ad's badge.
	 */
	protected void fillPremiumBadges(AdItem item) {
		if (premiumBadge != null) {
			boolean filled = false;
			Badge badge = item.getBadge();
			if (badge != null) {
				PremiumBadgeParams params = item.getBadgeParams();
				if (params != null) {
					premiumBadge.setBadge(
							params.getAsideColor(),
							params.getBgColor(),
							params.getLabel(),
							params.getTextColor()
					);
					String text = badge.getLabel();
					if (text != null && !text.isEmpty()) {
						premiumBadge.setText(text);
					}
					premiumBadge.setVisibility(View.VISIBLE);
					filled = true;
				}
			}
			if (!filled) {
				premiumBadge.setVisibility(View.GONE);
			}
		}

		if (paidInfo != null) {
			AdvertPaidInfo info = item.getPaidInfo();
			if (info != null) {
				paidInfo.setVisibility(View.VISIBLE);
				// A paid info without text shows the label "Paid".
				String text = info.getText() != null ? info.getText() : "Paid";
				paidInfo.setText(text);

				// Icon names other than "rocket" and "crown", or no icon, leave the id at 0. That
				// clears the left compound drawable.
				int drawableId = 0;
				if (info.getIcon() != null) {
					switch (info.getIcon()) {
						case "rocket": drawableId = R.drawable.ic_paid_rocket; break;
						case "crown": drawableId = R.drawable.ic_paid_crown; break;
					}
				}
				paidInfo.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			} else {
				paidInfo.setVisibility(View.GONE);
			}
		}
	}

	protected void fillDescription(AdItem item) {
		if (description != null) {
			description.setText(item.getShortDescription());
		}
	}

	protected void fillLocationAndDate(AdItem item) {
		if (placeDate != null) {
			placeDate.setText(item.getRegion());
		}
	}

	private void fillTitle(AdItem item) {
		// Each title label becomes a text rectangle in front of the title, using the text0
		// dimension and fixed colours, with dp sizes converted to pixels for the screen density. A
		// null label list gives just the title.
		SpannableTextBuilder builder = new SpannableTextBuilder(title.getResources());
		List<String> labels = item.getTitleLabels();
		if (labels != null) {
			for (String label : labels) {
				builder.textRect(
						label,
						itemView.getContext().getResources().getDimension(R.dimen.text0),
						dpToPx(1),
						dpToPx(4),
						dpToPx(2),
						0xFFEEF2F4,
						0xFF99B2BF
				);
			}
		}
		builder.text(item.getTitle());
		title.setText(builder.build());
	}

	private float dpToPx(int dp) {
		return DP.toPx(itemView.getContext(), dp);
	}

	/**
	 * This compares by reference, so only the same object instance counts as filled. An equal item
	 * from a fresh load is redrawn.
	 */
	boolean isFilledWith(AdItem item) {
		return itemView.getTag() == item;
	}

	public void fillAd(final AdItem value) {
		if (!value.isUserAd()
				&& isFilledWith(value)
				&& !forceRedraw()) {
			return;
		}

		// isFilledWith compares against this tag on the next bind.
		itemView.setTag(value);

		fillTitle(value);

		price.setText(value.getPriceText());

		// The favourite view carries the ad, so the listener set in showFav can tell which ad was
		// tapped.
		if (fav != null) fav.setTag(value);

		fillLocationAndDate(value);
		fillDescription(value);
		showMainAttribute(value);

		if (viewed != null) {
			viewed.setVisibility(JijiApp.app().getGlobalViewsTracker().isViewedAdvert(value.getId())
					? View.VISIBLE
					: View.GONE);
		}

		if (newAd != null) {
			newAd.setVisibility(value.isNew()
					? View.VISIBLE
					: View.GONE);
		}

		fillPremiumBadges(value);
	}

	public void showFav(boolean show, View.OnClickListener listener) {
		if (fav != null) {
			if (show) {
				fav.setVisibility(View.VISIBLE);
				fav.setOnClickListener(listener);
			} else {
				fav.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the value of the attribute with the lowest position. For example, attributes at
	 * positions 3 and 1 show the value at position 1. With no attributes the view becomes
	 * INVISIBLE, not GONE, so it keeps its space in the layout.
	 */
	protected void showMainAttribute(AdItem item) {
		if (mainAttribute != null) {
			String attrValue = null;
			if (item.getAttributes() != null
					&& !item.getAttributes().isEmpty()) {
				attrValue = Stream.of(item.getAttributes())
						.sortBy(AdItemAttribute::getPosition)
						.map(AdItemAttribute::getValue)
						.findFirst()
						.orElse(null);
			}
			mainAttribute.setText(attrValue);
			mainAttribute.setVisibility(attrValue != null ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Subclasses return true to force fillAd to redraw even when the cell already holds the same
	 * item.
	 */
	protected boolean forceRedraw() {
		return false;
	}
}
