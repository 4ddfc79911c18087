/*
 * Contract the adapter uses to request rows for a query, read back the current query, and remove a
 * history entry.
 */
package ng.jiji.autocomplete;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public interface IAutocompleteProvider {

	String getQuery();

	void getItemsForQuery( final String query, @Nullable final Map<String, String> params );

	void removeHistoryItem( final List<AutocompleteItem> items, final AutocompleteItem historyItem );

}
