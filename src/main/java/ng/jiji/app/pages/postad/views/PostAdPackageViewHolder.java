/*
 * Binds one premium package option to a card in a RecyclerView list and tracks whether that card
 * is the chosen one. fill sets the title, price, optional subtitle and recommendation badge from a
 * package. fillGroup tags the row with its group, then either shows the boost advantage text or
 * inflates one tappable duration tag per package in the group. setChosen sets the frame's
 * activated state, marks the matching duration tag and moves the card elevation, animated through
 * onAnimationUpdate when asked. A duration tap updates the group's selected package and is then
 * forwarded to the caller's listener, which also receives clicks on the whole row.
 */
package ng.jiji.app.pages.postad.views;

import android.animation.ValueAnimator;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.layouts.CheckableHolderLayout;

/**
 * The holder itself handles clicks on duration tags and receives frames of its own elevation
 * animations.
 */
public class PostAdPackageViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

        /**
         * The constructor expects the root of this layout to be a CheckableHolderLayout.
         */
        public static int LAYOUT = R.layout.item_radio_package;

    /**
     * Tags inflated by fillGroup for the most recent non-boost group; setChosen re-marks them by
     * comparing each tag with a package.
     */
    private List<View> durationViews = new ArrayList<>();
    private TextView mostPopular;
        private TextView title, subtitle, price;
        private View coloredFrame;
    private ViewGroup durationsLayout;
    private TextView advantageMain;
        /**
         * Package last passed to fill, compared by identity in isFilledWithPackage.
         */
        private PremiumServiceItem pkg;
    /**
     * Tag whose package matched current in fillGroup; onClick moves the selection away from it.
     */
    private TextView selectedDuration;
    private final View.OnClickListener listener;

        private CardView cardView;
        /**
         * Boxed so that null means no elevation has been applied yet, which makes the first
         * setChosen call set the elevation even when chosen is false.
         */
        private Boolean chosen;

    public PostAdPackageViewHolder(CheckableHolderLayout v, View.OnClickListener listener) {
            super(v);
        v.setOnClickListener(listener);
        this.listener = listener;
        bindSubviews(v);
        // With chosen null, the setChosen call below always applies the default elevation, without
        // animation, and leaves the frame unactivated.
        chosen = null;
        setChosen(null, false, false);
        }

    /**
     * Also sets the currency sign once per holder from the app prefs; fill never changes it.
     */
    protected void bindSubviews(View v) {
        cardView = v.findViewById(R.id.card_view);
        title = v.findViewById(R.id.title);
        subtitle = v.findViewById(R.id.subtitle);
            price = v.findViewById(R.id.price);
        coloredFrame = v.findViewById(R.id.frame);
        mostPopular = v.findViewById(R.id.most_popular);
        durationsLayout = v.findViewById(R.id.durations);
        advantageMain = v.findViewById(R.id.advantage_text);


            ((TextView) v.findViewById(R.id.currency_sign1)).setText(JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol());
        }

        public void fill(PremiumServiceItem pkg) {
            this.pkg = pkg;
            title.setText(pkg.getTitleShort());

        price.setText(this.pkg.getPrice());

            // With a per-item price the subtitle comes from a per-type template: TOP uses the
            // price-for-one template, BOOST needs a non-empty amount text or the subtitle stays
            // hidden, and any other type gets no subtitle.
            if (this.pkg.hasPriceForItem()) {
                Spanned subt = null;
                switch (this.pkg.getType()) {
                case TOP:
                    subt = TextUtils.htmlFormat(subtitle.getResources().getString(R.string.price_for_1_top_tmpl), this.pkg.getPriceForItemText());
                    break;
                case BOOST:
                    if (this.pkg.getAmountText() == null || this.pkg.getAmountText().isEmpty())
                        break;
                    subt = TextUtils.htmlFormat(subtitle.getResources().getString(R.string.price_for_1_month_tmpl), this.pkg.getPriceForItemText(), this.pkg.getAmountText());
                        break;
                }
                if (subt != null) {
                    subtitle.setText(subt);
                    subtitle.setVisibility(View.VISIBLE);
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            } else {
                // Without a per-item price, sale text wins over the main advantage text, and the
                // subtitle is hidden when neither exists.
                if(this.pkg.hasSaleText()) {
                    subtitle.setText(TextUtils.html(this.pkg.getSaleText()));
                    subtitle.setVisibility(View.VISIBLE);
            } else if(this.pkg.hasAdvantageMain()) {
                    subtitle.setText(TextUtils.html(this.pkg.getAdvantageMain()));
                    subtitle.setVisibility(View.VISIBLE);
                } else {
                    subtitle.setVisibility(View.GONE);
            }
            }
            // The badge keeps its current text when no recommendation text is given; its
            // visibility depends only on isRecommended.
            if (this.pkg.getRecommendationText() != null)
                mostPopular.setText(this.pkg.getRecommendationText());
            mostPopular.setVisibility(this.pkg.isRecommended() ? View.VISIBLE : View.GONE);
        }

    /**
     * The group stored in the row's tag is what onClick updates and isFilledWithGroup compares
     * against.
     */
    void fillGroup(PremiumServiceGroup group, PremiumServiceItem current) {
        itemView.setTag(group);
            // BOOST rows show one advantage line instead of duration choices, falling back to sale
            // text when the main advantage is missing.
            if (current.getType() == PremiumServiceType.BOOST) {
            durationsLayout.setVisibility(View.GONE);
            advantageMain.setVisibility(View.VISIBLE);
            if(current.hasAdvantageMain()) {
                advantageMain.setText(TextUtils.html(current.getAdvantageMain()));
            } else {
                advantageMain.setText(TextUtils.html(current.getSaleText()));
            }
            } else {
            advantageMain.setVisibility(View.GONE);

            durationsLayout.setVisibility(View.VISIBLE);
            // Old tags are removed from both the layout and the list, so rebinding does not stack
            // duplicates.
            durationsLayout.removeAllViews();

                durationViews.clear();
            TextView variant;
            LayoutInflater inflater = LayoutInflater.from(durationsLayout.getContext());

                for (PremiumServiceItem pkg : group.getPackages()) {
                // Inflated without attaching so the layout params come from durationsLayout, then
                // added explicitly below.
                variant = (TextView) inflater.inflate(R.layout.block_light_green_tag_button, (ViewGroup) durationsLayout, false);
                variant.setText(pkg.getDurationText());
                    variant.setOnClickListener(this);
                variant.setTag(pkg);
                    // Identity comparison: only the very object passed as current starts out
                    // selected and becomes selectedDuration.
                    if (pkg == current) {
                    variant.setSelected(true);
                    selectedDuration = variant;
                } else {
                    variant.setSelected(false);
                }
                    durationsLayout.addView(variant);
                    durationViews.add(variant);
                }
            }
        }

    boolean isFilledWithPackage(PremiumServiceItem pkg) {
        return this.pkg == pkg;
    }

        /**
         * Marks the duration tag whose package is identical to pkg, so a null pkg unmarks all of
         * them. Elevation changes only when the chosen state flips: calling with chosen true twice
         * animates once.
         */
        void setChosen(PremiumServiceItem pkg, boolean chosen, boolean animate) {
            this.coloredFrame.setActivated(chosen);
        if (durationViews != null)
            for (View durationView : durationViews) {
                durationView.setSelected(durationView.getTag() == pkg);
                }
                if (this.chosen == null || this.chosen != chosen) {
                    this.chosen = chosen;
                    if (animate) {
                        // Runs from the card's current elevation to the target dimension over 200
                        // ms, so an interrupted change resumes from where it stands.
                        final ValueAnimator animator = ValueAnimator.ofFloat(
                                this.cardView.getCardElevation(),
                                this.cardView.getResources().getDimensionPixelSize(
                                        chosen ? R.dimen.chosen_premium_elevation : R.dimen.default_premium_elevation
                                )
                        );
                        animator.addUpdateListener(this);
                        animator.setDuration(200);
                        animator.start();
            } else {
                        this.cardView.setCardElevation(this.cardView.getResources().getDimensionPixelSize(
                                chosen ? R.dimen.chosen_premium_elevation : R.dimen.default_premium_elevation
                        ));
                    }
                }
        }

        /**
         * Receives the float values of the animator built in setChosen and applies each one as the
         * card elevation.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final float z = (float) valueAnimator.getAnimatedValue();
            this.cardView.setCardElevation(z);
        }

    /**
     * A tap on a different tag moves the selection and records its package on the row's group; a
     * tap on the already selected tag skips that. In both cases the outer listener is called with
     * the tapped view, whose tag is the package.
     */
    @Override
    public void onClick(View v) {
        if (v != selectedDuration) {
            selectedDuration.setSelected(false);
            v.setSelected(true);
            selectedDuration = (TextView) v;
            ((PremiumServiceGroup) itemView.getTag()).setSelectedPackage((PremiumServiceItem) v.getTag());
    }
        listener.onClick(v);
}

    /**
     * Identity check against the group stored by fillGroup.
     */
    boolean isFilledWithGroup(PremiumServiceGroup group) {
        return itemView.getTag() == group;
    }
}
