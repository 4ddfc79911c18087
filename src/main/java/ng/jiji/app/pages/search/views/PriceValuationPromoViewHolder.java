/*
 * Holds the price-valuation promo row: a click on the valuation view goes to the listener given at
 * construction, and show() hides or reveals its container.
 */
package ng.jiji.app.pages.search.views;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class PriceValuationPromoViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_price_valuation_promo;
    private final View container;

    PriceValuationPromoViewHolder(View view, View.OnClickListener listener) {
        super(view, LAYOUT);
        view.findViewById(R.id.valuation).setOnClickListener(listener);
        container = view.findViewById(R.id.valuation_container);
    }

    void show(boolean visible) {
        // GONE lets the hidden container take no layout space, while the click listener set in the
        // constructor stays attached.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
