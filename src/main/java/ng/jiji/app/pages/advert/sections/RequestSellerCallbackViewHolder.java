/*
 * Holds the request-seller-call-back block and routes taps on its request button to the given
 * click listener.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class RequestSellerCallbackViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_request_seller_call_back;

    RequestSellerCallbackViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        itemView.findViewById(R.id.request_seller_call_back_button)
                .setOnClickListener(clickListener);
    }

}
