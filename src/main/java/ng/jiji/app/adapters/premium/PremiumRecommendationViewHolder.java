/*
 * Card for one PremiumServiceGroup: it shows title, price and a subtitle for the selected package,
 * plus either a row of duration buttons, one per package, or, for boost packages, an advantage
 * text. The itemView tag holds the group and each duration button's tag holds its package, which
 * isFilledWithGroup and the click handling rely on. Tapping a duration button changes the group's
 * selected package in place and then forwards the click to the shared listener; taps on the card
 * itself go straight to that listener. Card elevation moves between two dimension values whenever
 * the chosen state changes.
 */
package ng.jiji.app.adapters.premium;

import android.animation.ValueAnimator;
import android.content.res.Resources;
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
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.utils.texts.TextUtils;

public class PremiumRecommendationViewHolder extends RecyclerView.ViewHolder implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
	public static final int LAYOUT = R.layout.item_premium_recommendation;

	private final View.OnClickListener listener;
	private CardView cardView;
	protected TextView title;
	protected TextView subtitle;
	protected TextView price;
	private View coloredFrame;
	protected TextView mostPopular;
	private ViewGroup durationsLayout;
	private TextView selectedDuration;
	private PremiumServiceItem pkg;
	private List<View> durationViews = new ArrayList<>();
	/**
	 * Null means no chosen state has been applied yet, which forces setChosen to set the elevation
	 * on its first call.
	 */
	private Boolean chosen;
	protected TextView advantageMain;

	public PremiumRecommendationViewHolder(View itemView, View.OnClickListener listener) {
		super(itemView);
		itemView.setOnClickListener(listener);
		this.listener = listener;
		bindSubviews(itemView);
		chosen = null;
		// Must run after bindSubviews, since setChosen touches coloredFrame and cardView; with
		// chosen null this applies the default elevation without animation.
		setChosen(null, false, false);
	}

	protected void bindSubviews(View itemView) {
		cardView = itemView.findViewById(R.id.card_view);
		title = itemView.findViewById(R.id.title);
		subtitle = itemView.findViewById(R.id.subtitle);
		price = itemView.findViewById(R.id.price);
		coloredFrame = itemView.findViewById(R.id.frame);
		mostPopular = itemView.findViewById(R.id.most_popular);
		durationsLayout = itemView.findViewById(R.id.durations);
		advantageMain = itemView.findViewById(R.id.advantage_text);

		((TextView) itemView.findViewById(R.id.currency_sign1)).setText(JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol());
	}

	/**
	 * Subtitle priority: a per-item price first (TOP always uses its template; BOOST only when
	 * amount text is non-empty; other types get none and hide the subtitle), else sale text, else
	 * main advantage, else hidden. For example a BOOST package with empty amount text hides the
	 * subtitle even if it has sale text.
	 */
	public void fill(PremiumServiceItem item) {
		pkg = item;
		title.setText(pkg.getTitleShort());
		price.setText(pkg.getPrice());
		if (pkg.hasPriceForItem()) {
			Spanned itemize = null;
			switch (pkg.getType()) {
				case TOP:
					itemize = TextUtils.htmlFormat(
						subtitle.getResources().getString(R.string.price_for_1_top_tmpl),
						pkg.getPriceForItemText());
					break;
				case BOOST:
					if (pkg.getAmountText() != null
							&& !pkg.getAmountText().isEmpty()) {
						itemize = TextUtils.htmlFormat(
							subtitle.getResources().getString(R.string.price_for_1_month_tmpl),
							pkg.getPriceForItemText(),
							pkg.getAmountText());
					}
					break;
				default:
					break;
			}
			if (itemize != null) {
				subtitle.setText(itemize);
				subtitle.setVisibility(View.VISIBLE);
			} else {
				subtitle.setVisibility(View.GONE);
			}
		} else if (pkg.hasSaleText()) {
			subtitle.setText(TextUtils.html(pkg.getSaleText()));
			subtitle.setVisibility(View.VISIBLE);
		} else if (pkg.hasAdvantageMain()) {
			subtitle.setText(TextUtils.html(pkg.getAdvantageMain()));
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}
		// With no recommendation text the label keeps the text it had before; only its visibility
		// follows isRecommended.
		if (pkg.getRecommendationText() != null) {
			mostPopular.setText(pkg.getRecommendationText());
		}
		mostPopular.setVisibility(
			pkg.isRecommended() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The layout choice follows the type of the passed item, not the group; boost shows advantage
	 * text, falling back to sale text when there is no main advantage.
	 */
	public void fillGroup(PremiumServiceGroup group, PremiumServiceItem currentItemInGroup) {
		itemView.setTag(group);
		if (currentItemInGroup.getType() == PremiumServiceType.BOOST) {
			// boost shows its advantage text instead of duration buttons
			durationsLayout.setVisibility(View.GONE);
			advantageMain.setVisibility(View.VISIBLE);
			if (currentItemInGroup.hasAdvantageMain()) {
				advantageMain.setText(TextUtils.html(currentItemInGroup.getAdvantageMain()));
			} else {
				advantageMain.setText(TextUtils.html(currentItemInGroup.getSaleText()));
			}
		} else {
			advantageMain.setVisibility(View.GONE);
			durationsLayout.setVisibility(View.VISIBLE);
			// Old buttons are removed and the list cleared so rebinding a holder does not pile up
			// buttons from an earlier group.
			durationsLayout.removeAllViews();
			durationViews.clear();
			final LayoutInflater inflater = LayoutInflater.from(durationsLayout.getContext());
			for (PremiumServiceItem item : group.getPackages()) {
				final TextView v = (TextView) inflater.inflate(R.layout.block_light_green_tag_button, durationsLayout, false);
				v.setText(item.getDurationText());
				v.setOnClickListener(this);
				v.setTag(item);
				// Identity comparison: the button for currentItemInGroup starts selected and
				// becomes selectedDuration, the reference onClick swaps on later taps.
				if (item == currentItemInGroup) {
					v.setSelected(true);
					selectedDuration = v;
				} else {
					v.setSelected(false);
				}
				durationsLayout.addView(v);
				durationViews.add(v);
			}
		}
	}

	public boolean isFilledWithPackage(PremiumServiceItem item) {
		return item == pkg;
	}

	/**
	 * The frame is activated per call and each duration button is selected when its tag is exactly
	 * the given item; elevation changes only when chosen differs from the last applied value, so
	 * calling with true twice animates once.
	 */
	public void setChosen(final PremiumServiceItem item, final boolean chosen, final boolean animate) {
		coloredFrame.setActivated(chosen);
		if (durationViews != null) {
			for (View v : durationViews) {
				v.setSelected(v.getTag() == item);
			}
		}

		if (this.chosen == null || this.chosen != chosen) {
			this.chosen = chosen;
			if (cardView != null) {
				final Resources res = cardView.getResources();
				if (animate) {
					// Animates from the current elevation to the target over 200 ms, each frame
					// applied by onAnimationUpdate.
					ValueAnimator anim = ValueAnimator.ofFloat(cardView.getCardElevation(),
							res.getDimensionPixelSize(
									chosen ? R.dimen.chosen_premium_elevation : R.dimen.default_premium_elevation));
					anim.addUpdateListener(this);
					anim.setDuration(200);
					anim.start();
				} else {
					cardView.setCardElevation(
							res.getDimensionPixelSize(
									chosen ? R.dimen.chosen_premium_elevation : R.dimen.default_premium_elevation));
				}
			}
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float v = (float) animation.getAnimatedValue();
		cardView.setCardElevation(v);
	}

	/**
	 * Only duration buttons use this listener; tapping the already selected button just forwards
	 * the click, and the forwarded view carries a package tag, unlike card clicks whose tag is the
	 * group.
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

	public boolean isFilledWithGroup(PremiumServiceGroup group) {
		return itemView.getTag() == group;
	}
}
