/*
 * Adds no behaviour of its own; everything comes from AdvertRelatedAdsModel.
 */
package ng.jiji.app.pages.advert.model;

import android.content.Context;

public class MyAdvertModel extends AdvertRelatedAdsModel implements IMyAdvertModel {

    public MyAdvertModel(Context ctx) {
        super(ctx);
    }

}
