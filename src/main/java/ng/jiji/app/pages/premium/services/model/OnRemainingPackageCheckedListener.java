package ng.jiji.app.pages.premium.services.model;

import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;

/**
 * Told when the user checks or unchecks one remaining package to pay with.
 */
public interface OnRemainingPackageCheckedListener {

    void onRemainingPackageChecked(RemainingPackageInfo remainingPackage, boolean checked);
}
