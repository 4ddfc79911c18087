package ng.jiji.autocomplete;

import android.view.View;

/**
 * Title row above a group of rows ("Already searched", "Top searches").
 */
class AutocompleteItemHeaderHolder extends AutocompleteItemHolder {

	static final int LAYOUT = R.layout.item_autocomplete_header;

	AutocompleteItemHeaderHolder( final View item ) {
		super( item );
	}
}
