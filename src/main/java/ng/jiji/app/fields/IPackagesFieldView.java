/*
 * Contract for a form field view that shows premium packages grouped for choice and reports the
 * package the user picks through a listener.
 */
package ng.jiji.app.fields;

import java.util.List;

import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.OnValueChangedListener;

public interface IPackagesFieldView extends IFieldView {

    void showPackages(List<PremiumServiceGroup> serviceGroups, PremiumServiceItem selectedPackage);

    void setListener(OnValueChangedListener<PremiumServiceItem> listener);
}
