package ng.jiji.autocomplete;

import android.view.View;

/**
 * Row of a past search, with a button that removes it from the history; both carry the item as
 * their tag.
 */
class AutocompleteItemHistoryHolder extends AutocompleteItemHolder {

	static final int LAYOUT = R.layout.item_autocomplete_history;

	final View clear;

	AutocompleteItemHistoryHolder( final View item ) {
		super( item );

		this.clear = item.findViewById( R.id.clear_history );
	}

	@Override
	void fill( final AutocompleteItem item ) {
		super.fill( item );
		this.clear.setTag( item );
	}
}
