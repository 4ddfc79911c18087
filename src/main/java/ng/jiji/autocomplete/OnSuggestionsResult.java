package ng.jiji.autocomplete;

import java.util.List;

/**
 * Receives the rows found for a query; success is false when the lookup failed.
 */
public interface OnSuggestionsResult {

	void onResult( final String query, final List<AutocompleteItem> result, final boolean success );

}
