package ng.jiji.app.pages.premium.mysubscription.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.Flags;
import ng.jiji.app.pages.premium.mysubscription.CatPremiumSubscriptionPresenter;
import ng.jiji.app.pages.premium.mysubscription.model.ActiveTopAdsInfo;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.mysubscription.model.TopPremiumSubscription;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

/**
 * Balance screen showing boosts, top packages, active tops and balances as the presenter pushes
 * them through the view interface. All clicks are routed through onClick.
 */
public class CatPremiumSubscriptionPage extends BasePage implements IPremiumSubscriptionView {

    private CatPremiumSubscriptionPresenter presenter;

    private View topsBlock;
    private View boostsBlock;
    private View activeTopsInfoBlock;
    private LinearLayout topsContainer;
    private LinearLayout boostsContainer;
    private TextView activeTopsTitleView;
    private TextView activeTopsDetailView;

    private View cashbackBlock;
    private TextView cashbackBalance;

    private View remainingBlock;
    private TextView remainingBalance;

    private View emptyBlock;

    public CatPremiumSubscriptionPage() {
        // The layout is chosen here so it is set before the base page creates its view.
        layout = R.layout.fragment_cat_premium_subscription;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. Initial data must be set and views found before present(), since
        // present() drives the display methods that touch those fields.
        presenter = new CatPremiumSubscriptionPresenter(this);
        presenter.setInitialData(request);
        initSubviews(view);
        presenter.present();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "MySubscription";
    }

    @Override
    protected CharSequence getTitle() {
        return "My Balance";
    }

    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        return true;
    }

    private void initSubviews(View view) {
        emptyBlock = view.findViewById(R.id.empty_state_layout);
        // The page listens to this and the other buttons itself; onClick dispatches by view id.
        emptyBlock.findViewById(R.id.premium_services).setOnClickListener(this);

        topsBlock = view.findViewById(R.id.tops_layout);
        boostsBlock = view.findViewById(R.id.boosts_layout);
        activeTopsInfoBlock = view.findViewById(R.id.active_tops_info_layout);

        topsContainer = view.findViewById(R.id.tops_container);
        boostsContainer = view.findViewById(R.id.boosts_container);
        activeTopsTitleView = view.findViewById(R.id.active_tops_title);
        activeTopsDetailView = view.findViewById(R.id.active_tops_details);

        remainingBlock = view.findViewById(R.id.remaining_layout);
        remainingBlock.setOnClickListener(this);
        remainingBalance = view.findViewById(R.id.remaining);

        cashbackBlock = view.findViewById(R.id.cashback_layout);
        cashbackBalance = cashbackBlock.findViewById(R.id.cashback);
        cashbackBlock.findViewById(R.id.recharge_balance).setOnClickListener(this);

        TextView balanceText = view.findViewById(R.id.balance_usage_hint);
        // The hint view may be missing from the layout, hence the null check.
        if (balanceText != null) {
            if (Flags.isActive("app_9611")) {
                balanceText.setText(R.string.balance_usage_delivery_hint);
            } else {
                balanceText.setText(R.string.balance_usage_hint);
            }
        }
    }

    @Override
    public void displayEmptyState(boolean show) {
        // Showing the empty state hides the three list blocks, but later displayBoosts,
        // displayTops or displayActiveTopAdsInfo calls can show them again. Hiding it leaves those
        // blocks as their own calls set them.
        if (show) {
            emptyBlock.setVisibility(View.VISIBLE);
            topsBlock.setVisibility(View.GONE);
            boostsBlock.setVisibility(View.GONE);
            activeTopsInfoBlock.setVisibility(View.GONE);
        } else {
            emptyBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayBoosts(List<BoostPremiumSubscription> boosts) {
        // Cleared first so that repeated calls replace rows instead of appending them.
        boostsContainer.removeAllViews();
        if (boosts != null && !boosts.isEmpty()) {
            boostsBlock.setVisibility(View.VISIBLE);

            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

            for (BoostPremiumSubscription boost : boosts) {
                // Inflated with attachToRoot false and then added, so the container's layout
                // params apply and the row is added only once.
                BoostSubscriptionViewHolder holder = new BoostSubscriptionViewHolder(
                        inflater.inflate(BoostSubscriptionViewHolder.LAYOUT, boostsContainer, false),
                        this
                );
                holder.bind(boost);
                boostsContainer.addView(holder.getItemView());
            }
        } else {
            boostsBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayRemainingBalance(String remaining) {
        if (remaining != null) {
            remainingBlock.setVisibility(View.GONE);
            remainingBalance.setText(remaining);
        } else {
            remainingBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayCashbackBalance(String cashback) {
        cashbackBlock.setVisibility(View.VISIBLE);
        // This block is always visible. A null cashback shows a zero amount, e.g. a currency
        // symbol "$" gives "$ 0".
        cashbackBalance.setText(cashback == null ? JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + " 0" : cashback);
    }

    @Override
    public void displayTops(List<TopPremiumSubscription> tops) {
        // Follows the same replace-not-append rule as displayBoosts.
        topsContainer.removeAllViews();
        if (tops != null && !tops.isEmpty()) {
            topsBlock.setVisibility(View.VISIBLE);

            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            Stream.of(tops).forEach(top -> {

                TopSubscriptionViewHolder holder = new TopSubscriptionViewHolder(
                        inflater.inflate(TopSubscriptionViewHolder.LAYOUT, topsContainer, false),
                        this
                );
                holder.bind(top);
                topsContainer.addView(holder.getItemView());
            });
        } else {
            topsBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayActiveTopAdsInfo(ActiveTopAdsInfo info) {
        if (info == null) {
            activeTopsInfoBlock.setVisibility(View.GONE);
        } else {
            activeTopsInfoBlock.setVisibility(View.VISIBLE);
            activeTopsTitleView.setText(info.getTitle());
            activeTopsDetailView.setText(info.getDetails());
        }
    }

    @Override
    public void showError(String error) {
        BaseDialogFragment.alert(getContext(), "My Balance", error, 0);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Lists every package's remaining amount, boosts first, each line starting with <br>. With
        // one boost "3 days" on "Boost A", the text becomes "Today your remaining balance is<br>3
        // days on Boost A" with colour tags, all in bold.
        if (viewId == R.id.remaining_layout) {
            final List<BoostPremiumSubscription> boosts = presenter.getBoostPackagesWithRemainingBalance();
            final List<TopPremiumSubscription> tops = presenter.getTopPackagesWithRemainingBalance();
            final String boostRemaining = Strings.join("", Stream.of(boosts)
                    .map(boost -> String.format("<br><font color=\"#42A730\">%s</font>" + " on <font color=\"#42A730\">%s</font>", boost.getRemaining(), boost.getFullTitle()))
                    .toList());
            final String topRemaining = Strings.join("", Stream.of(tops)
                    .map(top -> String.format("<br><font color=\"#42A730\">%s</font>" + " on <font color=\"#42A730\">%s</font>", top.getRemaining(), top.getTitle()))
                    .toList());
            SmallDialogs.remainingBalanceInfoDialog(getActivityContext(), true, TextUtils.htmlFormat("<b>Today your remaining balance is%s%s</b>", boostRemaining, topRemaining), null);
        } else if (viewId == R.id.boost_remaining_tip) {
            // The tag is null on rows without a remaining amount, so this type check turns those
            // clicks into no-ops.
            if (view.getTag() instanceof BoostPremiumSubscription) {
                BoostPremiumSubscription boost = (BoostPremiumSubscription) view.getTag();
                final String title = boost.getFullTitle();
                final String remaining = boost.getRemaining();
                SmallDialogs.remainingBalanceInfoDialog(getActivityContext(), true,
                        TextUtils.htmlFormat("<b>Today your remaining balance on " +
                                        "<font color=\"#42A730\">%s</font> is <font color=\"#42A730\">%s</font>.</b>",
                                title,
                                remaining),
                        null);
            }
        } else if (viewId == R.id.top_remaining_tip) {
            if (view.getTag() instanceof TopPremiumSubscription) {
                TopPremiumSubscription top = (TopPremiumSubscription) view.getTag();
                final String title = top.getTitle();
                final String remaining = top.getRemaining();
                SmallDialogs.remainingBalanceInfoDialog(getActivityContext(), false,
                        TextUtils.htmlFormat("<b>Today your remaining balance on " +
                                        "<font color=\"#42A730\">%s</font> is <font color=\"#42A730\">%s</font>.</b>",
                                title,
                                remaining),
                        null);
            }
        } else if (viewId == R.id.boost_upgrade) {
            // The holder's bind always sets this tag, which is what the unchecked cast relies on.
            presenter.upgradeSubscriptionClicked((BoostPremiumSubscription) view.getTag());
        } else if (viewId == R.id.top_upgrade) {
            presenter.upgradeTopClicked((TopPremiumSubscription) view.getTag());
        } else if (viewId == R.id.premium_services) {
            presenter.premiumServicesRequest();
        } else if (viewId == R.id.recharge_balance) {
            presenter.rechargeBalanceRequest();
        } else {
            // Ids not matched above fall through to the base page's handling.
            super.onClick(view);
        }
    }
}
