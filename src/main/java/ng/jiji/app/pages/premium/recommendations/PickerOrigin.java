/*
 * Flows that can open the premium picker; the page sets its title and blocks from these.
 */
package ng.jiji.app.pages.premium.recommendations;

public enum PickerOrigin {
    RENEWAD, 
    POSTAD, 
    TOPAD, 
    PREMIUM_PACKAGES, 
    PAID_RENEW, 
    PUBLISH_DRAFT, 
    RECHARGE_BALANCE, 
    DELIVERY_RECHARGE_BALANCE;
}
