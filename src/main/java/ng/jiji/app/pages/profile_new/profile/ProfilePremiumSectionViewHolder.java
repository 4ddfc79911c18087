/*
 * Binds the premium row of the profile list. After the base holder sets icon and text, it hides
 * all three presentations and then shows exactly one of them. The plain text shows when there are
 * no current subscriptions and no cashback, the balance group shows the cashback string, and a row
 * of FlowButtonBuilder buttons shows the subscriptions. The button row is emptied on every bind,
 * and its length comes from an integer resource; when the items outnumber the slots, the last slot
 * becomes a "+N" button.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;

class ProfilePremiumSectionViewHolder extends ProfileSectionViewHolder {

    static final int LAYOUT = R.layout.item_profile_premium_section_v2;

    private LinearLayout firstPanel;
    private TextView balance;
    private TextView description;
    private TextView label;
    private Group subscriptionGroup;
    private Group balanceGroup;

    ProfilePremiumSectionViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);
        firstPanel = itemView.findViewById(R.id.first_panel);
        balance = itemView.findViewById(R.id.group_title);
        description = itemView.findViewById(R.id.group_description);
        label = itemView.findViewById(R.id.label);
        subscriptionGroup = itemView.findViewById(R.id.subscription_group);
        balanceGroup = itemView.findViewById(R.id.first_group);
    }

    @Override
    void bind(ProfileSectionViewModel viewModel) {
        super.bind(viewModel);
        // Models that are not premium get only the base binding, so the premium views keep the
        // state from the private bind's last run.
        if (viewModel instanceof ProfilePremiumSectionViewModel) {
            ProfilePremiumSectionViewModel premiumSection = (ProfilePremiumSectionViewModel) viewModel;
            bind(premiumSection.getBoostPackages(),
                    premiumSection.getBalanceTops(),
                    premiumSection.getCashback());
        }
    }

    private void bind(List<BoostPremiumSubscription> boostPackages, List<TopPremiumSubscription> balanceTops, String cashback) {
        // Every group is hidden first because a recycled holder may still show what the previous
        // bind left visible.
        text.setVisibility(View.GONE);
        balanceGroup.setVisibility(View.GONE);
        subscriptionGroup.setVisibility(View.GONE);
        int count = 0;
        // Only boosts that are not future count, while every balance top counts. Example: 3 boosts
        // with 1 future plus 2 tops give total = 2 + 2 = 4.
        int boosts = boostPackages == null ? 0 :
            (int) Stream.of(boostPackages)
                .filterNot(BoostPremiumSubscription::isFuture)
                .count();

        int balanceTopsCount = balanceTops == null ? 0 : balanceTops.size();
        int total = boosts + balanceTopsCount;
        if (total == 0) {
            if (cashback == null || cashback.isEmpty()) {
                text.setVisibility(View.VISIBLE);
            } else {
                balanceGroup.setVisibility(View.VISIBLE);

                balance.setText(cashback);

                description.setAllCaps(true);
                description.setText(itemView.getContext().getString(R.string.profile_my_balance));
            }
        } else {
            subscriptionGroup.setVisibility(View.VISIBLE);

            label.setAllCaps(true);
            label.setText(itemView.getContext().getString(R.string.profile_my_subscription));

            LinearLayout panel = firstPanel;
            Context context = panel.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            int panelsInRow = context.getResources().getInteger(R.integer.profile_section_flow_panels_in_row);
            // Clears the buttons from the previous bind so they do not pile up on a recycled row.
            panel.removeAllViews();

            // A future boost is skipped before any slot check, so it never takes a slot.
            if (boostPackages != null) for (BoostPremiumSubscription b : boostPackages) {
                if (b.isFuture()) {
                    continue;
                }
                if (count >= panelsInRow) {
                    break;
                }

                // When the last slot is reached and the items do not exactly fill the row, the
                // slot shows the number of remaining items, the current one included. Example: 3
                // slots and a total of 5 give two buttons, then "+3" at count 2; the next item
                // hits the break.
                if (count == panelsInRow - 1 && total != panelsInRow) {
                    int moreCount = total - count;
                    if (moreCount >= 1) {
                        new FlowButtonBuilder(panel, inflater)
                                .backgroundRes(R.drawable.top_ad_bg)
                                .textColor(R.color.orange)
                                .text("+" + moreCount)
                                .addTo(panel);
                        count++;
                        continue;
                    }
                }

                FlowButtonBuilder builder = new FlowButtonBuilder(panel, inflater);
                // A type containing "vip_plus" gets the fixed VIP+ style. Any other boost,
                // including one with a null type, gets the rocket style and its own title.
                if (b.getType() != null && b.getType().contains("vip_plus")) {
                    builder.backgroundRes(R.drawable.vip_ad_bg)
                            .leftIcon(R.drawable.ic_vip_plus)
                            .textColor(R.color.white)
                            .text("VIP+");
                } else {
                    builder.backgroundRes(R.drawable.boosted_ad_bg)
                            .leftIcon(R.drawable.ic_paid_rocket)
                            .textColor(R.color.green)
                            .text(b.getShowTitle());
                }
                builder.addTo(panel);
                count++;
            }

            // Carries on with the count left by the boost loop, so boosts and tops share one row
            // and the "+N" slot may land in either loop.
            if (balanceTops != null) for (TopPremiumSubscription t : balanceTops)
            {
                if (count >= panelsInRow) {
                    break;
                }

                if (count == panelsInRow - 1 && total != panelsInRow) {
                    int moreCount = total - count;
                    if (moreCount >= 1) {
                        new FlowButtonBuilder(panel, inflater)
                                .backgroundRes(R.drawable.top_ad_bg)
                                .textColor(R.color.orange)
                                .text("+" + moreCount)
                                .addTo(panel);
                        count++;
                        continue;
                    }
                }

                new FlowButtonBuilder(panel, inflater)
                    .backgroundRes(R.drawable.top_ad_bg)
                    .textColor(R.color.orange)
                    .text(t.getTitle())
                    .addTo(panel);
                count++;
            }
        }
    }
}
