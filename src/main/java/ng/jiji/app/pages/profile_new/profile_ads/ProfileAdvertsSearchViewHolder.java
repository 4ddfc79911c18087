/*
 * Header cell holding the adverts search field, a clear button and a filter icon. Submitting from
 * the keyboard or tapping the filter passes the click to the page's listener, which reads the
 * field's text or opens the category picker. The clear button is visible only while the field
 * holds text, a rule kept by both the text watcher and setText.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class ProfileAdvertsSearchViewHolder extends StaticViewHolder {

    static final int LAYOUT = R.layout.block_profile_ads_search;

    private EditText editText;
    private ImageView filter;
    private View clearBtn;
    private View container;

    ProfileAdvertsSearchViewHolder(View root, View.OnClickListener listener) {
        super(root, LAYOUT);

        container = root.findViewById(R.id.search_panel);

        clearBtn = root.findViewById(R.id.clear_search);
        // editText is assigned below, but this lambda only runs on a click after construction.
        // Clearing empties the field, which makes the watcher hide this button, and then puts
        // focus back in the field.
        clearBtn.setOnClickListener(((View v) -> {
            editText.setText("");
            editText.requestFocus();
        }));
        // Hidden until the field gets text.
        clearBtn.setVisibility(View.GONE);

        editText = root.findViewById(R.id.search_bar);
        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Any of these five IME actions submits the search by passing the field itself to the
            // listener and consumes the event. Other actions fall through to the default handling.
            if (actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                listener.onClick(editText);
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText, keeping the clear button
                // in step with the text.
                clearBtn.setVisibility(s == null || s.length() == 0? View.GONE : View.VISIBLE);
            }
        });

        filter = root.findViewById(R.id.filter);
        filter.setOnClickListener(listener);
    }

    void setText(String text) {
        editText.setText(text);
        // Applies the same rule directly, with a null check on the incoming string.
        clearBtn.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void show(boolean show) {
        container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showFilterState(boolean applied) {
        // Shows the green icon when a filter is applied and the gray one otherwise.
        filter.setImageResource(applied ? R.drawable.ic_filter_green : R.drawable.ic_filter_gray);
    }

    /**
     * The page uses this view as the anchor for the category popup.
     */
    ImageView getFilterView() {
        return filter;
    }
}
