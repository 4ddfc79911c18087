/*
 * Background job that fetches suggestions for one query from the repository, turns the JSON
 * results into rows, and posts them to a Handler with the query attached. It runs on the
 * provider's executor thread, while the handler delivers the result on the main thread.
 */
package ng.jiji.autocomplete;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONObject;

class GetSearchSuggestionsTask implements Runnable {

	private final IAutoCompleteRepository repository;
	private final int itemsLimit;
	private final String query;
	private final Map<String, String> params;

	private final Handler handler;

	GetSearchSuggestionsTask( final IAutoCompleteRepository repository,
							  final String query, final Map<String, String> params,
							  final Handler resultHandler,
							  final int itemsLimit ) {

		this.repository = repository;
		this.itemsLimit = itemsLimit;

		this.query = query;
		this.params = params;

		this.handler = resultHandler;
	}

	@Override
	public void run() {

		try {
			final JSONObject data = this.repository.getSearchSuggestions( this.query, this.params );
			final JSONArray results = data.optJSONArray( "results" );

			final List<AutocompleteItem> items = new ArrayList<>();
			// At most itemsLimit entries are read: 10 results with a limit of 7 read indices 0 to
			// 6. Entries that are not objects are skipped but still count toward the limit.
			for ( int i = 0; i < Math.min( results.length(), this.itemsLimit ); i++ ) {
				final JSONObject json = results.optJSONObject( i );
				if ( json != null ) {
					// Entries with a "url" key become redirect rows; the rest become plain
					// suggestions.
					if ( json.has( "url" ) ) {
						items.add( new AutocompleteRedirectItem( json, AutocompleteItem.Type.REDIRECT ) );
					} else {
						items.add( new AutocompleteItem( json, AutocompleteItem.Type.SUGGEST ) );
					}
				}
			}

			this.postResult( items, Status.S_OK );

		} catch ( final Exception ex ) {
			ex.printStackTrace();
			this.postResult( null, Status.S_ERROR );
		}
	}

	private void postResult( final List<AutocompleteItem> items, final Status status ) {

		if ( this.handler == null ) return;

		// The status ordinal travels in arg1 and the list in obj; the query goes in the bundle so
		// the receiver can tell which request answered.
		final Message msg = this.handler.obtainMessage( 0, status.ordinal(), 0, items );
		final Bundle data = new Bundle();
		data.putString( "query", this.query );
		msg.setData( data );
		this.handler.sendMessage( msg );
	}

}
