/*
 * Binds a sold-ad row through the base ad holder, changing only which contact buttons it offers by
 * default.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.managers.BaseContactButtonsManager;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;

public class SoldAdItemHolder extends AdItemHolder {

    public static final int LAYOUT = R.layout.item_ad_sold;

    public SoldAdItemHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);
    }

    @Override
    protected List<AdButton> getDefaultButtonTypes(int listPosition) {
        return BaseContactButtonsManager.getDefaultButtonTypesForSoldAds();
    }
}
