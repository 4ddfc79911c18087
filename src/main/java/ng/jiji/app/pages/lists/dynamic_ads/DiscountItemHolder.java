/*
 * Row holder for discounted adverts that adds the discount text and a struck-through old price to
 * the standard advert cell.
 */
package ng.jiji.app.pages.lists.dynamic_ads;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.adapters.cells.AdItemHolder;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.IImageLoaderHelper;

class DiscountItemHolder extends AdItemHolder {

    static final int LAYOUT = R.layout.item_ad_discount;

    private TextView discount;
    private TextView oldPrice;

    DiscountItemHolder(View view, View.OnClickListener listener) {
        super(view, listener);

        discount = view.findViewById(R.id.discount);

        oldPrice = view.findViewById(R.id.adOldPrice);
        // Set once here; the flag stays on the view when the holder is rebound, so fill only
        // changes the text.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void fill(AdItem item, IImageLoaderHelper imgHelper) {
        // super.fill runs first so the base cell is bound before the discount fields.
        super.fill(item, imgHelper);

        discount.setText(item.getDiscount());
        oldPrice.setText(AttrUtils.formatCurrencyPrice(item.getOldPrice()));
    }
}
