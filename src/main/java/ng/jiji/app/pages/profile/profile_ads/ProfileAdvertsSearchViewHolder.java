/*
 * Holds the search panel header of the profile adverts list: a text field, a clear button and a
 * filter icon. Editor actions and filter taps go to the page's click listener with the view itself
 * as sender, so the page dispatches on its id. The clear button is visible only while the field
 * holds text.
 */
package ng.jiji.app.pages.profile.profile_ads;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class ProfileAdvertsSearchViewHolder extends StaticViewHolder {

    static final int LAYOUT = R.layout.block_profile_ads_search;

    private View container;
    private View clearBtn;
    private ImageView filter;
    private EditText editText;

    ProfileAdvertsSearchViewHolder(View root, View.OnClickListener listener) {
        super(root, LAYOUT);

        this.container = root.findViewById(R.id.search_panel);

        this.clearBtn = root.findViewById(R.id.clear_search);
        // Clearing the text fires the watcher, which hides the button again; focus goes back to
        // the field so the user can type at once.
        this.clearBtn.setOnClickListener(view -> {
            editText.setText("");
            editText.requestFocus();
        });
        // Hidden until the field gets text.
        this.clearBtn.setVisibility(View.GONE);

        this.editText = root.findViewById(R.id.search_bar);
        this.editText.setOnEditorActionListener((view, action, keyEvent) -> {
            // Five IME actions count as submitting the search. The EditText is passed as the
            // sender so onClick sees the search_bar id, and returning true consumes the action.
            if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_GO || action == EditorInfo.IME_ACTION_SEND
                    || action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE) {
                listener.onClick(editText);
                return true;
            }
            return false;
        });
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                clearBtn.setVisibility(editable == null || editable.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        this.filter = root.findViewById(R.id.filter);
        this.filter.setOnClickListener(listener);
    }

    void setText(String text) {
        editText.setText(text);
        // Null and empty text both hide the clear button.
        clearBtn.setVisibility(text == null ? View.GONE
                : (text.isEmpty() ? View.GONE : View.VISIBLE));
    }

    void show(boolean show) {
        // Hides only the inner container, so the holder itself stays in the adapter's headers.
        container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showFilterState(boolean active) {
        // Green marks an active category filter, gray an inactive one.
        filter.setImageResource(active ? R.drawable.ic_filter_green : R.drawable.ic_filter_gray);
    }

    /**
     * The page uses this view as the anchor for the category popup.
     */
    ImageView getFilterView() {
        return filter;
    }
}
