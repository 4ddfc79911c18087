/*
 * Extends the premium recommendation card for the post-ad packages list with a free badge and a
 * price details block. It also changes which text rows appear, depending on the package type and
 * price.
 */
package ng.jiji.app.fields;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumRecommendationViewHolder;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.utils.texts.TextUtils;

public class PostPackageViewHolder extends PremiumRecommendationViewHolder {

    public static final int LAYOUT = R.layout.item_post_premium_package;

    private final View freeBadge;

    private final View priceDetailsBlock;

    public PostPackageViewHolder(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);

        priceDetailsBlock = itemView.findViewById(R.id.details_block);
        freeBadge = itemView.findViewById(R.id.free_badge);
    }

    @Override
    public void fill(PremiumServiceItem item) {
        super.fill(item);

        // Only boost packages show the duration as a subtitle and a highlight line. The highlight
        // prefers the main advantage over the sale text. Other types hide both rows.
        if (item.getType() == PremiumServiceType.BOOST) {

            subtitle.setText(item.getDurationText());
            subtitle.setVisibility(View.VISIBLE);

            if (item.hasAdvantageMain()) {
                advantageMain.setText(TextUtils.html(item.getAdvantageMain()));
                advantageMain.setVisibility(View.VISIBLE);
            } else if (item.hasSaleText()) {
                advantageMain.setText(TextUtils.html(item.getSaleText()));
                advantageMain.setVisibility(View.VISIBLE);
            } else {
                advantageMain.setVisibility(View.GONE);
            }

        } else {
            subtitle.setVisibility(View.GONE);
            advantageMain.setVisibility(View.GONE);
        }

        // A package counts as free when it is flagged free or its price is zero or less. For
        // example, a price of 0 without the free flag still shows the badge instead of the price
        // block.
        if (item.isFree() || item.getPriceLong() <= 0) {
            priceDetailsBlock.setVisibility(View.GONE);
            freeBadge.setVisibility(View.VISIBLE);
        } else {
            priceDetailsBlock.setVisibility(View.VISIBLE);
            freeBadge.setVisibility(View.GONE);
        }
    }
}
