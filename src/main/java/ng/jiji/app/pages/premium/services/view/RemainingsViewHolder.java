package ng.jiji.app.pages.premium.services.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.pages.premium.services.model.OnCurrentBalanceUsageToggled;
import ng.jiji.app.pages.premium.services.model.OnRemainingPackageCheckedListener;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.views.cells.StaticViewHolder;

/**
 * The block that offers paying with the remaining packages' balance and the bonus balance: one
 * switch for all remaining packages, one per package, and one for the bonus. The info panels go
 * to the click listener.
 */
public class RemainingsViewHolder extends StaticViewHolder {

    public static final int LAYOUT = R.layout.block_use_remaining_balance;

    private final OnRemainingPackageCheckedListener packageListener;
    private final OnCurrentBalanceUsageToggled toggleListener;
    private final CheckBox remaining;
    private final LinearLayout remainingLayout;
    private final View cashbackLayout;
    private final CheckBox cashback;
    private final TextView hint;

    public RemainingsViewHolder(View itemView,
                                OnRemainingPackageCheckedListener packageListener,
                                OnCurrentBalanceUsageToggled toggleListener,
                                View.OnClickListener clickListener) {
        super(itemView, LAYOUT);
        this.packageListener = packageListener;
        this.toggleListener = toggleListener;
        remaining = itemView.findViewById(R.id.remaining);
        remainingLayout = itemView.findViewById(R.id.remaining_layout);
        cashbackLayout = itemView.findViewById(R.id.cashback_layout);
        cashback = itemView.findViewById(R.id.cashback);
        hint = itemView.findViewById(R.id.balance_usage_hint);
        itemView.findViewById(R.id.use_remaining_panel).setOnClickListener(clickListener);
        itemView.findViewById(R.id.use_cashback_panel).setOnClickListener(clickListener);
        remaining.setOnCheckedChangeListener(this::onRemainingToggled);
        cashback.setOnCheckedChangeListener(this::onCashbackToggled);
        hide();
    }

    /**
     * The recommendations picker shows the hint on how the balance is used.
     */
    public void setRecommendationStyle(boolean recommendation) {
        hint.setVisibility(recommendation ? View.VISIBLE : View.GONE);
    }

    /**
     * One check box per remaining package, under the switch for all of them.
     */
    public void showRemainingsPackages(List<RemainingPackageInfo> packages) {
        itemView.setVisibility(View.VISIBLE);
        remainingLayout.removeAllViews();
        List<RemainingPackageInfo> list = packages == null ? Collections.emptyList() : packages;
        remaining.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        for (RemainingPackageInfo info : list) {
            CheckBox box = (CheckBox) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.item_remaining_package, remainingLayout, false);
            box.setText(info.getMoneyText() + " - " + info.getName());
            box.setTag(info);
            box.setOnCheckedChangeListener((b, checked) -> packageListener.onRemainingPackageChecked(info, checked));
            remainingLayout.addView(box);
        }
    }

    /**
     * The switch for all packages is on when every package is checked.
     */
    public void updateCheckedPackages(CharSequence formattedMoney, Set<RemainingPackageInfo> checked) {
        remaining.setOnCheckedChangeListener(null);
        remaining.setText(formattedMoney);
        remaining.setChecked(!checked.isEmpty() && checked.size() == remainingLayout.getChildCount());
        remaining.setOnCheckedChangeListener(this::onRemainingToggled);
        for (int i = 0; i < remainingLayout.getChildCount(); i++) {
            CheckBox box = (CheckBox) remainingLayout.getChildAt(i);
            RemainingPackageInfo info = (RemainingPackageInfo) box.getTag();
            box.setOnCheckedChangeListener(null);
            box.setChecked(checked.contains(info));
            box.setOnCheckedChangeListener((b, c) -> packageListener.onRemainingPackageChecked(info, c));
        }
    }

    /**
     * Null hides the bonus switch.
     */
    public void showCashback(CharSequence bonusBalance, boolean enabled) {
        if (bonusBalance == null) {
            cashbackLayout.setVisibility(View.GONE);
        } else {
            cashbackLayout.setVisibility(View.VISIBLE);
            cashback.setOnCheckedChangeListener(null);
            cashback.setText(bonusBalance);
            cashback.setChecked(enabled);
            cashback.setOnCheckedChangeListener(this::onCashbackToggled);
        }
    }

    public void hide() {
        itemView.setVisibility(View.GONE);
    }

    private void onRemainingToggled(CompoundButton button, boolean checked) {
        toggleListener.onUseRemainingBalanceToggle(checked);
    }

    private void onCashbackToggled(CompoundButton button, boolean checked) {
        toggleListener.onUseBonusBalanceToggle(checked);
    }
}
