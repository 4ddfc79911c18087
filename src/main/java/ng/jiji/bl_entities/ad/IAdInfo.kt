/*
 * Read-only view of an ad's identifiers, title, category, price and tracking parameters.
 */
package ng.jiji.bl_entities.ad

interface IAdInfo {
    val adGUID: String?
    val adID: Long
    val xListingID: String?
    val title: String?
    val categoryId: Int
    val priceAmount: Long
    val trackingParams: TrackingParams?
}
