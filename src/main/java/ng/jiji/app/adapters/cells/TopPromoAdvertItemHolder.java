/*
 * Binds a promoted ad row through the base ad holder, then hides the viewed marker and tints the
 * card. One listener receives clicks from the whole row, the promo banner and its close control.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.IImageLoaderHelper;

public class TopPromoAdvertItemHolder extends AdItemHolder {

    public static final int LAYOUT = R.layout.item_ad_promo_top;
    private View promoTop;
    private View closePromo;

    public TopPromoAdvertItemHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);

        promoTop = itemView.findViewById(R.id.promo_top);
        promoTop.setOnClickListener(listener);
        closePromo = promoTop.findViewById(R.id.close_promo);
        closePromo.setOnClickListener(listener);

        itemView.setOnClickListener(listener);
    }

    @Override
    public void fill(AdItem adItem, IImageLoaderHelper imageLoader) {
        super.fill(adItem, imageLoader);

        viewed.setVisibility(View.GONE);
        // Both promo views carry the bound ad as their tag, so the listener can tell which ad a
        // banner or close click belongs to; reset on each fill so a rebound holder points at its
        // current ad.
        promoTop.setTag(adItem);
        closePromo.setTag(adItem);
        // When card is null the row keeps its default background.
        if (card != null) {
            card.setCardBackgroundColor(card.getResources().getColor(R.color.list_ad_bg_top));
        }
    }

}
