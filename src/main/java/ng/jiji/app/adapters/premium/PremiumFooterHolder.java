/*
 * Binds and fills the footer cell of a premium picker list: a buy button showing a price and
 * currency, an optional compare link, HTML footnote text with links, and a discount block with a
 * details bubble. Both constructors look up every subview once and route buy-button and compare
 * clicks to the same listener, so that listener must tell the two apart by the clicked view. The
 * buy button's tag holds whatever showPriceButton was last given, so the listener can read what to
 * buy from the view. Each show or set method toggles only its own views' visibility, independently
 * of the others.
 */
package ng.jiji.app.adapters.premium;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.labels.HtmlTextView;

public class PremiumFooterHolder extends StaticViewHolder {
	public static final int LAYOUT = R.layout.item_premium_picker_footer;

	private View priceButton;
	private TextView priceBtnPrice;
	private TextView priceBtnText;
	private TextView comparePremiumServices;
	private HtmlTextView footage;
	private View discountBlock;
	private TextView discountDetails;
	private TextView discountPercent;
	private ImageView discountDetailsAnchor;

	public PremiumFooterHolder(View of, View.OnClickListener clickListener) {
		super(of, LAYOUT);
		bindSubviews(of, clickListener);
	}

	/**
	 * Package-private constructor for another layout; that layout must still contain the buy and
	 * compare ids, because bindSubviews sets click listeners on them directly.
	 */
	PremiumFooterHolder(View of, int layout, View.OnClickListener clickListener) {
		super(of, layout);
		bindSubviews(of, clickListener);
	}

	private void bindSubviews(View itemView, View.OnClickListener listener) {
		priceButton = itemView.findViewById(R.id.buy);
		priceButton.setOnClickListener(listener);
		priceBtnPrice = priceButton.findViewById(R.id.flip_btn_price);
		priceBtnText = priceButton.findViewById(R.id.flip_btn_text);
		comparePremiumServices = itemView.findViewById(R.id.compare_ad_types);
		comparePremiumServices.setOnClickListener(listener);
		footage = itemView.findViewById(R.id.footage);
		discountBlock = itemView.findViewById(R.id.discount_block);
		discountDetails = itemView.findViewById(R.id.discount_details);
		discountPercent = itemView.findViewById(R.id.discount_info);
		discountDetailsAnchor = itemView.findViewById(R.id.discount_details_anchor);
	}

	/**
	 * Writes the same TextView that showPriceButton fills with the currency, so whichever of the
	 * two runs last decides the text.
	 */
	public void setBuyButtonText(CharSequence priceText) {
		priceBtnText.setText(priceText);
	}

	public void showCompareButton(boolean show) {
		comparePremiumServices.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The footage is hidden first, so a null list, an empty list or a join that yields an empty
	 * string all leave it hidden; for example ["a", "b"] becomes "a<br><br>b", shown as two
	 * paragraphs.
	 */
	public void setFootage(List<String> source, TextUtils.ILinkClickListener linkClickListener) {
		footage.setVisibility(View.GONE);

		if (source != null && !source.isEmpty()) {
			String text = Strings.join("<br><br>", source);

			if (!text.isEmpty()) {
				footage.setLinksListener(linkClickListener);
				footage.setTextWithLinks(text);// loading html & color

				footage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A null details value hides both the bubble and its anchor; otherwise highColor picks a
	 * dark-gray background with white text and a dark anchor, and false picks a light background,
	 * the normal text color and a light anchor, so bubble and anchor always match.
	 */
	public void showDiscountDetails(CharSequence details, boolean highColor) {
		if (details == null) {
			discountDetails.setVisibility(View.GONE);
			discountDetailsAnchor.setVisibility(View.GONE);
		} else {
			discountDetails.setText(details);
			discountDetails.setBackgroundResource(
				highColor ? R.drawable.dgray_rounded_rect : R.drawable.light_rounded_rect);
			discountDetails.setTextColor(ContextCompat.getColor(discountDetails.getContext(),
				highColor ? R.color.white : R.color.text));
			discountDetailsAnchor.setImageResource(
				highColor ? R.drawable.top_anchor_dgray : R.drawable.top_anchor_lgray);
			discountDetails.setVisibility(View.VISIBLE);
			discountDetailsAnchor.setVisibility(View.VISIBLE);
		}
	}

	public void showPriceDiscount(CharSequence text) {
		// Null or empty text hides the whole discount block rather than showing an empty percent
		// label.
		if (text != null && text.length() > 0) {
			discountBlock.setVisibility(View.VISIBLE);
			discountPercent.setText(text);
		} else {
			discountBlock.setVisibility(View.GONE);
		}
	}

	public void showPriceButton(CharSequence currency, CharSequence price, Object tag) {
		priceBtnPrice.setText(price);
		priceBtnText.setText(currency);
		priceButton.setTag(tag); // sets item to buy
	}
}
