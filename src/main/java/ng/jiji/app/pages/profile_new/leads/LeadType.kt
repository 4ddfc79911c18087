/*
 * Lists four lead kinds: callback requests, chat starts, phone views and saves to favourites.
 */
package ng.jiji.app.pages.profile_new.leads

enum class LeadType {
	CALLBACK_REQUEST,
	START_CHAT,
	PHONE_VIEW,
	SAVE_AD_TO_FAV
}
