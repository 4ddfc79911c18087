package ng.jiji.autocomplete.popup;

import android.text.Spannable;

/**
 * Decides, from the text and the cursor, when the popup opens and closes, and which part of the
 * text is the query.
 */
public interface AutocompletePolicy {

    boolean shouldShowPopup(Spannable text, int cursorPos);

    boolean shouldDismissPopup(Spannable text, int cursorPos);

    CharSequence getQuery(Spannable text);

    void onDismiss(Spannable text);
}
