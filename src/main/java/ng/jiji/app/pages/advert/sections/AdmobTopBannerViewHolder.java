/*
 * The constructor passes this holder's ad container to SpecificAds to add the advert top banner,
 * so the banner is set up once per holder instance rather than on every bind.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ng.jiji.app.R;
import ng.jiji.app.monetize.SpecificAds;
import ng.jiji.views.cells.TypedViewHolder;

public class AdmobTopBannerViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_ad_top_banner_admob;

    AdmobTopBannerViewHolder(@NonNull View itemView) {
        super(itemView, LAYOUT);
        FrameLayout adsContainer = itemView.findViewById(R.id.ad_container);
        SpecificAds.addAdvertTopBanner(itemView.getContext(), adsContainer);
    }
}
