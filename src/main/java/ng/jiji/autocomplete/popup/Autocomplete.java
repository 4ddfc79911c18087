package ng.jiji.autocomplete.popup;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Suggestion popup under an edit text. As a TextWatcher of the field it asks the policy after each
 * edit whether to show the popup (the presenter then gets the query) or to dismiss it; an item
 * picked in the presenter goes to the callback.
 */
public class Autocomplete<T> implements TextWatcher {

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    public static class Builder<T> {
        private final EditText source;
        private AutocompletePolicy policy;
        private AutocompleteCallback<T> callback;
        private AutocompletePresenter<T> presenter;
        private float elevation = 6;
        private Drawable background;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T> with(AutocompletePresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Autocomplete<T> build() {
            if (presenter == null) {
                throw new IllegalStateException("Autocomplete needs a presenter");
            }
            return new Autocomplete<>(this);
        }
    }

    /**
     * Without a policy, any text shows the popup and empty text dismisses it.
     */
    private static class SimplePolicy implements AutocompletePolicy {
        @Override
        public boolean shouldShowPopup(Spannable text, int cursorPos) {
            return text.length() > 0;
        }

        @Override
        public boolean shouldDismissPopup(Spannable text, int cursorPos) {
            return text.length() == 0;
        }

        @Override
        public CharSequence getQuery(Spannable text) {
            return text;
        }

        @Override
        public void onDismiss(Spannable text) {
        }
    }

    private final EditText source;
    private final AutocompletePolicy policy;
    private final AutocompleteCallback<T> callback;
    private final AutocompletePresenter<T> presenter;
    private final PopupWindow popup;
    private boolean enabled = true;
    /**
     * Set while a picked item edits the text, so that edit doesn't reopen the popup.
     */
    private boolean block = false;
    private int offsetFromAnchor = 0;
    private CharSequence lastQuery = null;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        policy = builder.policy != null ? builder.policy : new SimplePolicy();
        callback = builder.callback;
        presenter = builder.presenter;
        popup = new PopupWindow(source.getContext());
        popup.setBackgroundDrawable(builder.background != null ? builder.background : new ColorDrawable(0));
        popup.setElevation(builder.elevation);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            policy.onDismiss(source.getText());
            presenter.onViewHidden();
            if (callback != null) {
                callback.onPopupVisibilityChanged(false);
            }
        });
        presenter.setClickProvider(this::onItemClicked);
        source.addTextChangedListener(this);
    }

    public AutocompletePolicy getPolicy() {
        return policy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dismissPopup();
        }
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        popup.setOutsideTouchable(outsideTouchable);
    }

    public void setOffsetFromAnchor(int offset) {
        offsetFromAnchor = offset;
    }

    public boolean isPopupShowing() {
        return popup.isShowing();
    }

    /**
     * Opens the popup under the field (if it isn't open) and gives the query to the presenter.
     */
    public void showPopup(CharSequence query) {
        if (!enabled || source.getWindowToken() == null) {
            return;
        }
        if (!popup.isShowing()) {
            if (popup.getContentView() == null) {
                popup.setContentView(presenter.getView());
            }
            AutocompletePresenter.PopupDimensions dimensions = presenter.getPopupDimensions();
            popup.setWidth(dimensions.width == ViewGroup.LayoutParams.MATCH_PARENT
                    ? source.getWidth() : dimensions.width);
            popup.setHeight(dimensions.height);
            popup.showAsDropDown(source, 0, offsetFromAnchor);
            presenter.onViewShown();
            if (callback != null) {
                callback.onPopupVisibilityChanged(true);
            }
        }
        lastQuery = query;
        presenter.onQuery(query);
    }

    public void dismissPopup() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The query last given to the presenter.
     */
    public CharSequence getLastQuery() {
        return lastQuery;
    }

    private void onItemClicked(T item) {
        boolean handled;
        block = true;
        try {
            handled = callback != null && callback.onPopupItemClicked(source.getText(), item);
        } finally {
            block = false;
        }
        if (handled) {
            dismissPopup();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!enabled || block) {
            return;
        }
        int cursor = Selection.getSelectionEnd(s);
        if (policy.shouldShowPopup(s, cursor)) {
            showPopup(policy.getQuery(s));
        } else if (isPopupShowing() && policy.shouldDismissPopup(s, cursor)) {
            dismissPopup();
        }
    }
}
