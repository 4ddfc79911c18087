/*
 * Holds one autocomplete row: its display text and the Type that decides which view holder draws
 * it.
 */
package ng.jiji.autocomplete;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class AutocompleteItem {

	public enum Type {
		SUGGEST,
		REDIRECT,
		HISTORY,
		HEADER,
	}

	private String text;
	private Type type;

	public AutocompleteItem( final String text, final Type type ) {
		this.text = text;
		this.type = type;
	}

	public AutocompleteItem( final JSONObject data, final Type type ) {

		// The text comes from the JSON "query" field; null data gives null text.
		this( data == null ? null : JSON.optString( data, "query" ), type );

	}

	public Type getType() {
		return this.type;
	}

	public String getText() {
		return this.text;
	}
}
