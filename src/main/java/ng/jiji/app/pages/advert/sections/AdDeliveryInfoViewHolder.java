package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ng.jiji.app.R;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.Numbers;
import ng.jiji.views.cells.TypedViewHolder;

import org.json.JSONObject;

class AdDeliveryInfoViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_delivery_info;

    private final TextView deliveryWithinRegionAvailability;
    private final TextView deliveryRegion;
    private final View estimationBlock;
    private final TextView estimationView;
    private final View feeBlock;
    private final TextView feeView;
    private final View readMore;
    private final TextView companyAddress;
    private final View addressBlock;

    AdDeliveryInfoViewHolder(@NonNull View itemView) {
        super(itemView, LAYOUT);
        deliveryWithinRegionAvailability = itemView.findViewById(R.id.delivery_within_region);
        deliveryRegion = itemView.findViewById(R.id.deliveryRegion);
        estimationBlock = itemView.findViewById(R.id.delivery_estimation_block);
        estimationView = itemView.findViewById(R.id.deliveryEstimate);
        feeBlock = itemView.findViewById(R.id.delivery_fee_block);
        feeView = itemView.findViewById(R.id.deliveryFee);
        readMore = itemView.findViewById(R.id.delivery_read_more);
        companyAddress = itemView.findViewById(R.id.company_address);
        addressBlock = itemView.findViewById(R.id.store_address);
    }

    /**
     * Hides the whole item only when there is neither delivery info nor a store address; the
     * address section below may show it again.
     */
    void fill(@NonNull Ad advert) {
        JSONObject deliveryInfo = advert.getDeliveryInfo();
        if (deliveryInfo != null) {
            // A missing or non-boolean flag reads as false, so the label falls back to "No".
            deliveryWithinRegionAvailability.setText(deliveryInfo.optBoolean("delivery_within_region", false) ? "Yes" : "No");
            deliveryWithinRegionAvailability.setVisibility(View.VISIBLE);

            // "seller's region" is used only when the key is absent.
            String region = JSON.optString(deliveryInfo, "delivery_region", "seller's region");
            deliveryRegion.setText(
                    itemView.getResources().getString(R.string.delivery_within_tmpl, region)
            );
            deliveryRegion.setVisibility(View.VISIBLE);

            // A null estimate means the key is absent, and then the estimate block is hidden.
            String estimate = JSON.optString(deliveryInfo, "delivery_estimation");
            // Adds a unit only when none is present: "1" becomes "1 day", "3" becomes "3 days",
            // and "2-3 days" stays as it is.
            if (estimate != null) {
                if (estimate.equals("1")) {
                    estimate += " day";
                } else if (!estimate.contains("day")) {
                    estimate += " days";
                }
                estimationView.setText(estimate);
                estimationBlock.setVisibility(View.VISIBLE);
            } else {
                estimationBlock.setVisibility(View.GONE);
            }

            // Numeric fees are rounded to whole units, so 1499.6 becomes "1500". A non-numeric
            // value, or a missing key, makes getDouble throw. The fallback then yields the raw
            // string, or "0" when the key is missing, so a zero fee still shows the block.
            String fee = null;
            try {
                fee = Math.round(deliveryInfo.getDouble("delivery_fee")) + "";
            } catch (Exception exc) {
                exc.printStackTrace();
                fee = deliveryInfo.optString("delivery_fee", "0");
            }

            // Only an empty fee string hides the fee block.
            if (fee != null && !fee.isEmpty()) {
                feeView.setText(AttrUtils.formatCurrencyPrice(Numbers.parseLong(fee)));
                feeBlock.setVisibility(View.VISIBLE);
            } else {
                feeBlock.setVisibility(View.GONE);
            }

            readMore.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
        } else {
            // A reused holder hides the rows of the ad it showed before.
            deliveryWithinRegionAvailability.setVisibility(View.GONE);
            deliveryRegion.setVisibility(View.GONE);
            estimationBlock.setVisibility(View.GONE);
            feeBlock.setVisibility(View.GONE);
            readMore.setVisibility(View.GONE);
        }

        String storeAddress = advert.getStoreAddress();
        if (storeAddress != null && !storeAddress.isEmpty()) {
            companyAddress.setText(storeAddress);
            addressBlock.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
        } else {
            addressBlock.setVisibility(View.GONE);
            if (deliveryInfo == null) {
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
