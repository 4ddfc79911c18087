/*
 * A suggestion that leads to a URL and is shown with a scope label; both values come from the same
 * JSON object as the text.
 */
package ng.jiji.autocomplete;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class AutocompleteRedirectItem extends AutocompleteItem {

	private final String url;
	private final String scopeLabel;

	AutocompleteRedirectItem( final JSONObject data, final Type type ) {
		super( data, type );
		this.url = JSON.optString( data, "url" );
		this.scopeLabel = JSON.optString( data, "scope_label" );
	}

	public String getUrl() {
		return this.url;
	}

	public String getScopeLabel() {
		return this.scopeLabel;
	}
}
