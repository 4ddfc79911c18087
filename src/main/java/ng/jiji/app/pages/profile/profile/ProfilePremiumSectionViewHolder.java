/*
 * Shows the premium section as flow buttons split across two panels. There is one button per
 * current boost package, with future ones skipped, and one per balance top. A boost whose type
 * contains "vip_plus" gets the VIP+ style, other boosts show their title in the boost style, and
 * tops use an orange style.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;

class ProfilePremiumSectionViewHolder extends ProfileSectionViewHolder {

	static final int LAYOUT = R.layout.item_profile_premium_section;

	private LinearLayout firstPanel;
	private LinearLayout secondPanel;

	ProfilePremiumSectionViewHolder(final View view, final View.OnClickListener listener) {
		super(view, listener);
		firstPanel = view.findViewById(R.id.first_container);
		secondPanel = view.findViewById(R.id.second_container);
	}

	@Override
	void bind(ProfileSectionViewModel model) {
		super.bind(model);

		if (model instanceof ProfilePremiumSectionViewModel) {
			setPremiumPackages(
					((ProfilePremiumSectionViewModel) model).getBoostPackages(),
					((ProfilePremiumSectionViewModel) model).getBalanceTops()
			);
		}
	}

	private void setPremiumPackages(List<BoostPremiumSubscription> boostPackages,
									List<TopPremiumSubscription> balanceTops) {
		// groups first counts the buttons to be drawn: non-future boost packages plus all balance
		// tops, where a null list counts as zero.
		int groups = (boostPackages == null ? 0
				: (int) Stream.of(boostPackages).filterNot(BoostPremiumSubscription::isFuture).count())
				+ (balanceTops == null ? 0 : balanceTops.size());

		final Context context = firstPanel.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);

		// With nothing to show, both panels are hidden but keep their old children, which the next
		// non-empty bind clears.
		if (groups == 0) {
			firstPanel.setVisibility(View.GONE);
			secondPanel.setVisibility(View.GONE);
		} else {
			final int inRow = context.getResources().getInteger(R.integer.profile_section_flow_panels_in_row);
			// unitsInRow is at least 1, even when the resource value is 1 or less.
			final int unitsInRow = Math.max(1, inRow - 1);
			// Above the limit, groups becomes the first panel's capacity, half the count rounded
			// up. For inRow 4 and 5 buttons, unitsInRow is 3 and 5 > 3, so groups is 3 and the
			// panels get 3 and 2. At or below the limit, every button goes to the first panel.
			if (groups > unitsInRow) {
				groups += 1;
				groups /= 2;
			}

			firstPanel.removeAllViews();
			secondPanel.removeAllViews();

			int i = 0;
			LinearLayout target = firstPanel;
			if (boostPackages != null) {
				for (BoostPremiumSubscription subscription : boostPackages) {
					if (subscription.isFuture()) {
						continue;
					}
					final FlowButtonBuilder builder = new FlowButtonBuilder(target, inflater);
					if (subscription.getType() != null && subscription.getType().contains("vip_plus")) {
						builder
								.backgroundRes(R.drawable.vip_ad_bg)
								.leftIcon(R.drawable.ic_vip_plus)
								.textColor(R.color.white)
								.text("VIP+");
					}
					else {
						builder
								.backgroundRes(R.drawable.boosted_ad_bg)
								.leftIcon(R.drawable.ic_paid_rocket)
								.textColor(R.color.green)
								.text(subscription.getTitle());
					}

					builder.addTo(target);

					i++;

					// Once i reaches groups, every later button, boost or top, goes to the second
					// panel. i carries over into the balance-tops loop.
					if (i >= groups) {
						target = secondPanel;
					}
				}
			}

			if (balanceTops != null) {
				for (TopPremiumSubscription subscription : balanceTops) {
					new FlowButtonBuilder(target, inflater)
							.backgroundRes(R.drawable.top_ad_bg)
							.textColor(R.color.orange)
							.text(subscription.getTitle())
							.addTo(target);

					i++;

					if (i >= groups) {
						target = secondPanel;
					}
				}
			}

			firstPanel.setVisibility(View.VISIBLE);
			// The second panel shows only when more buttons were added than the first panel holds.
			// For 5 buttons and groups 3, i is 5, so it is visible.
			secondPanel.setVisibility(i <= groups ? View.GONE : View.VISIBLE);
		}
	}

}
