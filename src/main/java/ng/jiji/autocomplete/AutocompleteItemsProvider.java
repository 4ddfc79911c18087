/*
 * Turns each query into one background task on a single-thread executor, cancelling the previous
 * task first so only the newest request stays active. Tasks post their results to a
 * SuggestionsResultHandler, which hands them to the listener on the main thread. The last query is
 * kept so the adapter can read it back for highlighting.
 */
package ng.jiji.autocomplete;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AutocompleteItemsProvider implements IAutocompleteProvider {

	private final IAutoCompleteRepository repository;

	private String query;
	/**
	 * A single worker thread, so submitted tasks run one at a time in order.
	 */
	private ExecutorService executor;
	private Handler handler;

	/**
	 * The most recently submitted task; it is null before the first submit and right after a
	 * cancel.
	 */
	@Nullable
	private Future taskRef;

	public AutocompleteItemsProvider(
			final IAutoCompleteRepository repository,
			final OnSuggestionsResult listener ) {

		this.repository = repository;
		executor = Executors.newSingleThreadExecutor();
		handler = new SuggestionsResultHandler( listener );
	}

	@Override
	public String getQuery() {
		return this.query;
	}

	@Override
	public void getItemsForQuery( final String query, @Nullable final Map<String, String> params ) {
		this.query = query;

		if ( this.taskRef != null ) {
			try {
				this.taskRef.cancel( true );
				this.taskRef = null;
			} catch ( final Exception e ) {
				e.printStackTrace();
			}
		}

		// An empty query loads up to 3 history entries, with a top-searches limit of 7. Queries of
		// 1 or 2 characters start nothing, so "ab" only cancels the old task and leaves the rows
		// as they were, while "abc" fetches up to 7 suggestions.
		if ( this.query.isEmpty() ) {

			this.taskRef = this.executor.submit( new GetTopSearchesWithHistoryTask(
					this.repository,
					this.handler,
					3,
					7 ) );

		} else if ( !( this.query.length() < 3 ) ) {

			this.taskRef = this.executor.submit( new GetSearchSuggestionsTask(
					this.repository,
					query,
					params,
					this.handler,
					7 ) );
		}
	}

	@Override
	public void removeHistoryItem( final List<AutocompleteItem> items,
								   final AutocompleteItem historyItem ) {

		if ( this.taskRef != null ) {
			try {
				this.taskRef.cancel( true );
				this.taskRef = null;
			} catch ( final Exception e ) {
				e.printStackTrace();
			}
		}

		// Only suggestion rows are kept, and they are passed to the removal task together with the
		// history item to remove.
		final List<AutocompleteItem> topSearches = new ArrayList<>();
		if ( items != null ) {
			for ( final AutocompleteItem item : items ) {
				if ( item.getType() == AutocompleteItem.Type.SUGGEST ) {
					topSearches.add( item );
				}
			}
		}

		// The query is reset to empty, so rows drawn afterwards get no highlighting.
		this.query = "";
		this.taskRef = this.executor.submit( new RemoveSearchFromHistoryTask(
				this.repository,
				this.handler,
				topSearches,
				historyItem,
				3,
				7 ) );
	}

}
