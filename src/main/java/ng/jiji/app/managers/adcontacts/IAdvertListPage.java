/*
 * Hooks a list page exposes to AdvertListContactsManager: refreshing a changed ad, supplying
 * referral and request context, and showing the unpaid CV-contact notice.
 */
package ng.jiji.app.managers.adcontacts;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.bl_entities.ad.AdItem;

public interface IAdvertListPage {

    void notifyAdvertChanged(AdItem item);

    AdItemReferral getAdvertReferral();

    PageRequest getRequest();

    AdvertListContactsManager getAdContactsManager();

    void showCVContactsUnpaidAccess(AdvertAction action);

}
