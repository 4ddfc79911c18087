/*
 * Data source that the tasks call on their worker thread for suggestions, recent searches, and
 * removing a stored search.
 */
package ng.jiji.autocomplete;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IAutoCompleteRepository {
	JSONObject getSearchSuggestions( final String query, final Map<String, String> params );

	List<String> getLatestUserSearches( final int limit ) throws Exception;

	void removeSearch( final String query ) throws Exception;
}
