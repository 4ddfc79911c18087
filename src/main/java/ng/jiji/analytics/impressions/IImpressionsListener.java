package ng.jiji.analytics.impressions;

/**
 * Implementing classes should track is-displayed impressions information
 */
public interface IImpressionsListener {

	/**
	 * Called for every shown or clicked impression together with the listing it belongs to.
	 */
	void onImpression(IImpressionItem impressionItem, IListingParams listingParams);

}
