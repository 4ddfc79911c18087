/*
 * Background job that builds the empty-query list from the user's recent searches: a header row
 * followed by one history row per search, posted to the result Handler.
 */
package ng.jiji.autocomplete;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.interfaces.Status;

public class GetTopSearchesWithHistoryTask implements Runnable {
	private final IAutoCompleteRepository repository;
	private final int historyLimit;

	private final Handler handler;
	private final int topSearchesLimit;

	GetTopSearchesWithHistoryTask( final IAutoCompleteRepository repository, final Handler resultHandler,
	                               final int historyLimit, final int topSearchesLimit ) {
		this.repository = repository;
		this.historyLimit = historyLimit;
		this.topSearchesLimit = topSearchesLimit;

		this.handler = resultHandler;
	}

	@Override
	public void run() {
		try {

			final List<AutocompleteItem> items = new ArrayList<>();
			final List<String> history = this.repository.getLatestUserSearches( this.historyLimit );
			// With null or empty history nothing is posted, so the listener keeps its current
			// rows.
			if ( history != null && !history.isEmpty() ) {
				items.add( new AutocompleteItem( "Already searched", AutocompleteItem.Type.HEADER ) );
				for ( final String item : history ) {
					items.add( new AutocompleteItem( item, AutocompleteItem.Type.HISTORY ) );
				}

				this.postResult( items, Status.S_OK );
			}
		} catch ( final Exception ex ) {
			// Failures post a null list with an error status.
			ex.printStackTrace();
			this.postResult( null, Status.S_ERROR );
		}
	}

	private void postResult( final List<AutocompleteItem> items, final Status status ) {

		if ( this.handler == null ) return;

		final Message msg = this.handler.obtainMessage( 0, status.ordinal(), 0, items );
		final Bundle data = new Bundle();
		// No query goes with these rows, so the bundle holds null.
		data.putString( "query", null );
		msg.setData( data );
		this.handler.sendMessage( msg );
	}

}
