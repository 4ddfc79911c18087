/*
 * Feeds autocomplete rows into a RecyclerView. setQuery normalises the typed text and asks the
 * provider for rows. The provider answers later through onResult, which swaps in the new list and
 * redraws. Each item's Type ordinal serves as the view type, so onCreateViewHolder picks one of
 * four holder kinds and onBindViewHolder fills it, highlighting the query only on suggestion and
 * redirect rows. One click listener is shared by every clickable view, and fill stores each item
 * as its row's tag so a clicked view carries its item.
 */
package ng.jiji.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public class AutocompleteAdapter
		extends RecyclerView.Adapter<AutocompleteItemHolder>
		implements OnSuggestionsResult {

	private LayoutInflater inflater;
	private IAutocompleteProvider provider;

	// a single listener instance for all clickable views
	private View.OnClickListener listener;

	/**
	 * Null until the first successful result arrives; getItemCount treats null as zero rows.
	 */
	@Nullable private List<AutocompleteItem> items;

	public AutocompleteAdapter( final Context context,
								final View.OnClickListener listener ) {

		this.listener = listener;
		this.inflater = LayoutInflater.from( context );

		this.items = null;
	}

	public void setProvider( final IAutocompleteProvider provider ) {
		this.provider = provider;
	}

	@Override
	public int getItemViewType( final int position ) {
		// The enum ordinal becomes the view type, and onCreateViewHolder turns it back into a
		// Type.
		return this.items.get( position ).getType().ordinal();
	}

	@NonNull @Override
	public AutocompleteItemHolder onCreateViewHolder( @NonNull final ViewGroup parent, final int viewType ) {

		AutocompleteItem.Type type;
		// A view type outside the enum's range falls back to a plain suggestion row.
		try {
			type = AutocompleteItem.Type.values()[ viewType ];
		} catch ( final Exception e ) {
			type = AutocompleteItem.Type.SUGGEST;
		}

		switch ( type ) {
			default:
			case SUGGEST: {
				final AutocompleteItemHolder holder = new AutocompleteItemHolder(
						this.inflater.inflate( AutocompleteItemHolder.LAYOUT, parent, false ) );
				holder.itemView.setOnClickListener( this.listener );
				return holder;
			}

			case REDIRECT: {
				final AutocompleteRedirectItemHolder holder = new AutocompleteRedirectItemHolder(
						this.inflater.inflate( AutocompleteRedirectItemHolder.LAYOUT, parent, false ) );
				holder.itemView.setOnClickListener( this.listener );
				return holder;
			}

			case HISTORY: {
				final AutocompleteItemHistoryHolder holder = new AutocompleteItemHistoryHolder(
						this.inflater.inflate( AutocompleteItemHistoryHolder.LAYOUT, parent, false ) );
				holder.itemView.setOnClickListener( this.listener );
				// The clear button shares the row's listener, so that listener has to tell the two
				// views apart.
				holder.clear.setOnClickListener( this.listener );
				return holder;
			}

			// Header rows get no click listener, so they are not clickable.
			case HEADER: {
				return new AutocompleteItemHeaderHolder(
						this.inflater.inflate( AutocompleteItemHeaderHolder.LAYOUT, parent, false ) );
			}
		}
	}

	@Override
	public void onBindViewHolder( @NonNull final AutocompleteItemHolder holder, final int position ) {

		// Header and history rows are filled without the query, so their text is never
		// highlighted.
		if ( holder instanceof AutocompleteItemHeaderHolder ) {
			holder.fill( this.items.get( position ) );
		} else if ( holder instanceof AutocompleteItemHistoryHolder ) {
			holder.fill( this.items.get( position ) );
		} else {
			// Suggestion and redirect rows get the provider's current query for highlighting; with
			// no provider they show plain text.
			if ( this.provider != null ) {
				holder.fill( this.provider.getQuery(), this.items.get( position ) );
			} else {
				holder.fill( this.items.get( position ) );
			}
		}
	}

	@Override
	public int getItemCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public void setQuery( final CharSequence query, @Nullable final Map<String, String> params ) {

		// Null or empty input becomes an empty string, and other input is trimmed, so "  shoes "
		// is sent as "shoes".
		String text = query == null || query.length() == 0 ? "" : query.toString().trim();

		if ( this.provider != null ) {
			this.provider.getItemsForQuery( text, params );
		}
	}

	@Override
	public void onResult( final String query, final List<AutocompleteItem> result, final boolean success ) {
		// A failed result keeps the rows already shown.
		if ( success ) {
			this.items = result;
			this.notifyDataSetChanged();
		}
	}

	public void removeHistoryItem( final AutocompleteItem item ) {

		// With a provider the removal is delegated and the new list arrives later through
		// onResult; without one the item is removed locally. Any exception from either path is
		// printed and swallowed.
		try {

			if ( this.provider != null ) {
				this.provider.removeHistoryItem( this.items, item );
			} else {
				if ( this.items.remove( item ) ) {
					this.notifyDataSetChanged();
				}
			}

		} catch ( final Exception ex ) {
			ex.printStackTrace();
		}
	}
}
