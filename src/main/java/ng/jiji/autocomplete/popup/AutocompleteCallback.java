package ng.jiji.autocomplete.popup;

import android.text.Editable;

/**
 * Told of a picked item (it may edit the text; true means handled, and the popup closes) and of
 * the popup showing or hiding.
 */
public interface AutocompleteCallback<T> {

    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
