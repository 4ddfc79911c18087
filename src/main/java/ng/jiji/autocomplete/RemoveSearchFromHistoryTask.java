package ng.jiji.autocomplete;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.interfaces.Status;

/**
 * Deletes one history entry, then rebuilds history plus the kept top searches.
 */
public class RemoveSearchFromHistoryTask implements Runnable {
	private final IAutoCompleteRepository repository;
	private final int historyLimit;
	private final List<AutocompleteItem> topSearches;
	private final AutocompleteItem itemToRemove;

	private final Handler handler;
	private final int topSearchesLimit;

	RemoveSearchFromHistoryTask( final IAutoCompleteRepository repository, final Handler resultHandler,
	                             final List<AutocompleteItem> topSearches, final AutocompleteItem itemToRemove,
	                             final int historyLimit, final int topSearchesLimit ) {
		this.repository = repository;
		this.historyLimit = historyLimit;
		this.topSearchesLimit = topSearchesLimit;

		this.handler = resultHandler;

		this.topSearches = topSearches;
		this.itemToRemove = itemToRemove;
	}

	@Override
	public void run() {
		try {

			final List<AutocompleteItem> items = new ArrayList<>();

			// A failed delete is only logged, so the list is still refreshed.
			try {
				this.repository.removeSearch( this.itemToRemove.getText() );
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}

			final List<String> history = this.repository.getLatestUserSearches( this.historyLimit );
			if ( history != null && !history.isEmpty() ) {
				items.add( new AutocompleteItem( "Already searched", AutocompleteItem.Type.HEADER ) );
				for ( final String item : history ) {
					items.add( new AutocompleteItem( item, AutocompleteItem.Type.HISTORY ) );
				}
			}
			// Posts twice: first a copy of the history alone, then the list with a "Top searches"
			// header and the kept rows appended.
			this.postResult( new ArrayList<>( items ), Status.S_OK );

			if ( this.topSearches != null && !this.topSearches.isEmpty() ) {
				items.add( new AutocompleteItem( "Top searches", AutocompleteItem.Type.HEADER ) );
				items.addAll( this.topSearches );
			}
			this.postResult( items, Status.S_OK );

		} catch ( final Exception ex ) {
			ex.printStackTrace();
			this.postResult( null, Status.S_ERROR );
		}
	}

	private void postResult( final List<AutocompleteItem> items, final Status status ) {

		if ( this.handler == null ) return;

		final Message msg = this.handler.obtainMessage( 0, status.ordinal(), 0, items );
		final Bundle data = new Bundle();
		data.putString( "query", null );
		msg.setData( data );
		this.handler.sendMessage( msg );
	}

}
