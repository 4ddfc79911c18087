/*
 * Profile data scopes. Each slug is the request parameter and the key of that scope's JSON object
 * in responses and in the cache.
 */
package ng.jiji.app.pages.profile.profile;

enum ProfileScope {

	USER_INFO("short_user_info"),
	ADS_COUNTS("ads_per_status_info"),
	MY_CLIENTS("potential_clients_info"),
	FOLLOWERS("followers_info"),
	FEEDBACK("feedback_info"),
	ACCOUNT("account_info"),
	VIEWS_STATS("views_stats"),
	BALANCE("balance_info"),
	MANAGERS_HELP("managers_help"),
	;

	private final String slug;

	ProfileScope(String slug) {
		this.slug = slug;
	}

	public String getSlug() {
		return slug;
	}

}
