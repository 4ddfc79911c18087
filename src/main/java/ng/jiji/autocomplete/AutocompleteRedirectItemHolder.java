/*
 * Renders redirect rows as "text in label" with the label in green and, when the query matches,
 * the matched part in bold.
 */
package ng.jiji.autocomplete;

import android.view.View;

import ng.jiji.utils.texts.TextUtils;

public class AutocompleteRedirectItemHolder extends AutocompleteItemHolder {

	public static final int LAYOUT = R.layout.item_autocomplete_scope;

	AutocompleteRedirectItemHolder( final View item ) {
		super( item );
	}

	@Override
	void fill( AutocompleteItem item ) {

		this.itemView.setTag( item );

		// Items that are not redirect items fall back to the plain rendering.
		if ( item instanceof AutocompleteRedirectItem ) {
			this.text.setText( TextUtils.htmlFormat( "%s in <font color=\"#42A730\">%s</font>",
					item.getText(), ( ( AutocompleteRedirectItem ) item ).getScopeLabel() ) );
		} else {
			super.fill( item );
		}
	}

	@Override
	void fill( String query, AutocompleteItem item ) {

		this.itemView.setTag( item );

		final String text = item.getText();
		final String scopeLabel;
		// In this path, a non-redirect item is still shown, but with an empty label.
		if ( item instanceof AutocompleteRedirectItem ) {
			scopeLabel = ( ( AutocompleteRedirectItem ) item ).getScopeLabel();
		} else {
			scopeLabel = "";
		}

		// Uses the same case-insensitive match as the parent. For example, text "Phones" with
		// query "pho" and label "Lagos" gives "<b>Pho</b>nes in Lagos", with the label coloured.
		if ( query != null && query.length() > 0 ) {

			int queryLength = query.length();
			int index = text.toLowerCase().indexOf( query.toLowerCase() );

			if ( index >= 0 ) {
				this.text.setText( TextUtils.htmlFormat( "%s<b>%s</b>%s in <font color=\"#42A730\">%s</font>",
						text.substring( 0, index ),
						text.substring( index, index + queryLength ),
						text.substring( index + queryLength ),
						scopeLabel ) );
				return;
			}
		}

		this.text.setText( TextUtils.htmlFormat( "%s in <font color=\"#42A730\">%s</font>",
				item.getText(), scopeLabel ) );
	}
}
