/*
 * Main-thread receiver for task results: it unpacks the row list and query from each message and
 * passes them to the listener, treating an arg1 of zero as success.
 */
package ng.jiji.autocomplete;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class SuggestionsResultHandler extends Handler {

	private OnSuggestionsResult onResult;

	public SuggestionsResultHandler( final OnSuggestionsResult listener ) {
		super( Looper.getMainLooper() );

		this.onResult = listener;
	}

	@Override
	public void handleMessage( final Message msg ) {
		try {

			@SuppressWarnings( "unchecked" )
			final List<AutocompleteItem> items = (List<AutocompleteItem>) msg.obj;
			// Messages with a null list, as posted on failure, are dropped, so errors never reach
			// the listener.
			if ( items != null ) {
				this.onResult.onResult(
						msg.getData().getString( "query" ),
						items,
						msg.arg1 == 0 );
			}
		} catch ( final Exception ex ) {
			ex.printStackTrace();
		}
	}
}
