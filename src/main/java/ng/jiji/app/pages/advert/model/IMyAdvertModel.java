/*
 * Adds no members to IAdvertRelatedAdsModel, only a distinct type.
 */
package ng.jiji.app.pages.advert.model;

public interface IMyAdvertModel extends IAdvertRelatedAdsModel {
}
