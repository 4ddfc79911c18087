/*
 * Shows an ad's market-price valuation and price-history views in one block, each visible only
 * when its feature flag is on and its data is present, with both views sending clicks to the one
 * handler passed in.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ng.jiji.app.R;
import ng.jiji.app.config.Flags;
import ng.jiji.bl_entities.ad.AdValuationInfo;
import ng.jiji.views.cells.TypedViewHolder;

class AdvertPriceValuationAndHistoryViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_ad_valuation;
    private final TextView valuation;
    private TextView history;

    AdvertPriceValuationAndHistoryViewHolder(View itemView, View.OnClickListener btnHandler) {
        super(itemView, LAYOUT);

        valuation = itemView.findViewById(R.id.valuation);
        valuation.setOnClickListener(btnHandler);

        history = itemView.findViewById(R.id.price_history);
        history.setOnClickListener(btnHandler);
    }

    /**
     * Each branch sets visibility both ways, so a reused holder never keeps an earlier state.
     */
    void fill(@Nullable AdValuationInfo valuationInfo, boolean historyExists) {

        // A null or empty value hides the line even with the flag on; a value of "2,000,000" shows
        // "Market price: 2,000,000".
        if (Flags.isActive("app_price_valuation") && valuationInfo != null && valuationInfo.getValue() != null && !valuationInfo.getValue().isEmpty()) {
            valuation.setText(String.format("Market price: %s", valuationInfo.getValue()));
            valuation.setVisibility(View.VISIBLE);
        } else
            valuation.setVisibility(View.GONE);

        // Only visibility changes here; the history text comes from the layout.
        if (Flags.isActive("app_price_history") && historyExists)
            history.setVisibility(View.VISIBLE);
        else
            history.setVisibility(View.GONE);

    }
}
