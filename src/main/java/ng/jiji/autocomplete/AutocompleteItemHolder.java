/*
 * View holder for a single-line suggestion row that can bold the part of the text matching the
 * typed query.
 */
package ng.jiji.autocomplete;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.utils.texts.TextUtils;

class AutocompleteItemHolder extends RecyclerView.ViewHolder {
	static final int LAYOUT = R.layout.item_autocomplete;
	TextView text;

	AutocompleteItemHolder( final View item ) {
		super( item );

		this.text = item.findViewById( R.id.text );
	}

	void fill( AutocompleteItem item ) {

		// The item is stored as the row's tag so the clicked view carries its item.
		this.itemView.setTag( item );

		this.text.setText( item.getText() );
	}

	void fill( String query, AutocompleteItem item ) {

		this.itemView.setTag( item );

		String text = item.getText();

		// The match is case-insensitive, but the shown text keeps its own case. For example, text
		// "Red Shoes" with query "sho" gives index 4 and "Red <b>Sho</b>es". With no match, the
		// plain text is shown.
		if ( query != null && query.length() > 0 ) {

			int queryLength = query.length();
			int index = text.toLowerCase().indexOf( query.toLowerCase() );

			if ( index >= 0 ) {
				// highlight the matched part of the text
				this.text.setText( TextUtils.html(
						text.substring( 0, index ) +
								"<b>" +
								text.substring( index, index + queryLength ) +
								"</b>" +
								text.substring( index + queryLength )
				) );
				return;
			}
		}

		this.text.setText( text );
	}
}
