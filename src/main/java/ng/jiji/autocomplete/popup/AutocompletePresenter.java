package ng.jiji.autocomplete.popup;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Makes the content of the autocomplete popup and fills it for each query; the items it offers
 * are handed back through dispatchClick.
 */
public abstract class AutocompletePresenter<T> {

    /**
     * Size of the popup, in pixels or ViewGroup.LayoutParams constants.
     */
    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    interface ClickProvider<T> {
        void click(T item);
    }

    private final Context context;
    private ClickProvider<T> clickProvider;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    void setClickProvider(ClickProvider<T> clickProvider) {
        this.clickProvider = clickProvider;
    }

    protected void dispatchClick(T item) {
        if (clickProvider != null) {
            clickProvider.click(item);
        }
    }

    protected PopupDimensions getPopupDimensions() {
        return new PopupDimensions();
    }

    /**
     * Called once, when the popup is first shown.
     */
    protected abstract ViewGroup getView();

    protected abstract void onQuery(CharSequence query);

    protected void onViewShown() {
    }

    protected void onViewHidden() {
    }
}
