/*
 * A search bar view that inflates a layout holding a back button, a text field, filter and
 * favorites controls, and attaches an autocomplete popup to the text field. Callers call
 * enableAutocomplete with a SearchListener. After that, editor actions, focus changes and popup
 * clicks all go through that listener, which turns a query into an advert list request or a
 * redirect item into a page. The autocomplete field is shared state: each enable call replaces it,
 * and dismissAutocompletePopup(true) drops it, which also happens when the view leaves its window.
 * DefaultSearchListener holds its page and navigation callbacks weakly and does nothing once the
 * objects it needs are gone.
 */
package ng.jiji.app.views.searchbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;

import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.storage.UserHistory;
import ng.jiji.autocomplete.AutocompleteAdapter;
import ng.jiji.autocomplete.AutocompleteItem;
import ng.jiji.autocomplete.AutocompleteItemsProvider;
import ng.jiji.autocomplete.AutocompleteRedirectItem;
import ng.jiji.autocomplete.popup.Autocomplete;
import ng.jiji.autocomplete.popup.AutocompleteCallback;
import ng.jiji.autocomplete.popup.AutocompletePolicy;
import ng.jiji.autocomplete.popup.AutocompletePresenter;
import ng.jiji.autocomplete.popup.RecyclerViewPresenter;

public class SearchBar extends FrameLayout implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    protected View favorites;
    protected View filterBtn;
    protected TextView filterCounter;
    protected ImageButton back;
    protected EditText searchBar;
    /**
     * Filled from the show_back attribute, which defaults to true, and read by bindSubviews to
     * pick the back icon.
     */
    protected boolean showBack;
    /**
     * Null until enableAutocomplete runs and again after a release, so most uses either check for
     * null or sit inside a catch.
     */
    protected Autocomplete<AutocompleteItem> autocomplete;
    protected SearchListener searchListener;
    private View searchBarDummy;
    private CardView searchPanel;

    /**
     * Without an AttributeSet readAttrs is skipped, so showBack stays false and bindSubviews shows
     * the loupe icon, not the back arrow.
     */
    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttrs must come before init because bindSubviews reads showBack to choose the icon.
        readAttrs(context, attrs);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
        init(context);
    }

    protected void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchBar);
        showBack = a.getBoolean(R.styleable.SearchBar_show_back, true);
        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unhooking the focus listener first means focus changes during the teardown below no
            // longer call onFocusChange.
            searchBar.setOnFocusChangeListener(null);
        } catch(Exception e) { e.printStackTrace(); }
        // Passing true disables and drops the autocomplete, detaching its popup and text watcher
        // along with this view.
        dismissAutocompletePopup(true);
        super.onDetachedFromWindow();
    }

    /**
     * Subclasses may return another layout; it must hold back, search_bar and the filter and
     * favorites views, because only search_bar_dummy is checked for null.
     */
    protected @LayoutRes
    int getLayoutRes() {
        return R.layout.block_search_autocomplete;
    }

    protected void init(Context ctx) {
        // Inflating with this as root adds the layout as children, so the findViewById calls in
        // bindSubviews can resolve it.
        inflate(ctx, getLayoutRes(), this);
        bindSubviews();
    }

    protected void bindSubviews() {
        searchBarDummy = findViewById(R.id.search_bar_dummy);
        back = findViewById(R.id.back);
        filterBtn = findViewById(R.id.filter_btn);
        filterCounter = findViewById(R.id.filter_cnt);
        favorites = findViewById(R.id.favorites);
        searchPanel = findViewById(R.id.search_panel_block);

        searchBar = findViewById(R.id.search_bar);
        // Starts in real input mode with the dummy hidden; setupAsDummySearchbar swaps the two.
        searchBar.setVisibility(VISIBLE);
        if (searchBarDummy != null) searchBarDummy.setVisibility(GONE);

        setupBackButtonIcon(showBack);
    }

    public View getFilterBtn() {
        return filterBtn;
    }

    /**
     * Returns whether the popup was showing before the dismiss, or false when there is no
     * autocomplete or an exception is caught. With releaseCallback it also disables the
     * autocomplete, unhooks both listeners and nulls the field, so enableAutocomplete must run
     * again before suggestions return.
     */
    public boolean dismissAutocompletePopup(boolean releaseCallback) {
        try {
            if (autocomplete != null) {
                boolean wasDismissed = autocomplete.isPopupShowing();
                autocomplete.dismissPopup();
                if (releaseCallback) {
                    autocomplete.setEnabled(false);
                    try {
                        // Making the parent focusable and giving it focus moves focus off the
                        // field before its listener is removed, so the field is left unfocused.
                        if (searchBar.hasFocus()) {
                            ((View)searchBar.getParent()).setFocusable(true);
                            ((View)searchBar.getParent()).requestFocus();
                        }
                        searchBar.setOnFocusChangeListener(null);
                        searchBar.removeTextChangedListener(autocomplete);
                    } catch (Exception e) { e.printStackTrace(); }
                    autocomplete = null;
                }
                try {
                    // Runs in both modes. When the field had focus this fires
                    // onFocusChange(false), which calls back in here with false; by then the field
                    // is already unfocused, so clearFocus does nothing and the calls stop.
                    searchBar.clearFocus();
                } catch (Exception e) { e.printStackTrace(); }
                return wasDismissed;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Search and Done start a search; any other action returns false so the editor
        // handles it normally.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            v.clearFocus();
            try {
                // autocomplete is null after a release while this editor listener stays set; the
                // catch absorbs that and the search below still runs.
                autocomplete.dismissPopup();
            } catch (Exception e) { e.printStackTrace(); }

            try {
                String query = v.getText().toString();
                if (searchListener != null) searchListener.onSearchRequest(query);
            } catch (Exception e) { e.printStackTrace(); }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus only hides the popup without releasing it, so the same autocomplete works
        // again on the next focus.
        if (!hasFocus) {
            dismissAutocompletePopup(false);
        } else try {
            Editable query = searchBar.getText();
            // With the limit of 3 and a non-category bar, focusing an empty field shows nothing,
            // while focusing on "abc" shows the popup. The post defers showing until focus
            // handling ends, and the inner null check covers a release in between.
            if (autocomplete.getPolicy().shouldShowPopup(query,0))
                searchBar.post(() -> {
                    if (autocomplete != null)
                        autocomplete.showPopup(query);
                });
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void enableAutocomplete(Activity activity, boolean isCategoryBased, SearchListener listener) {
        // The same listener is also handed to the presenter, which asks it for the search params
        // of each query.
        searchListener = listener;

        // Any earlier autocomplete is torn down first, so repeated calls do not stack text
        // watchers on the field.
        if (autocomplete != null) {
            searchBar.removeTextChangedListener(autocomplete);
            try { autocomplete.dismissPopup(); } catch (Exception e) { e.printStackTrace(); }
            try { autocomplete.setEnabled(false); } catch (Exception e) { e.printStackTrace(); }
            autocomplete = null;
        }

        // Suggestions need 3 characters, and an empty field shows them only for category-based
        // bars.
        autocomplete = Autocomplete.<AutocompleteItem>on(searchBar)
                .with(new EmptyOrSearchAutoCompletePolicy(3, isCategoryBased))
                .with(new AutocompleteCallback<AutocompleteItem>() {
                    @Override
                    public boolean onPopupItemClicked(Editable editable, AutocompleteItem item) {
                        // An item counts as a redirect only when both its type and its class
                        // match. Any other item replaces the field text with its own text and runs
                        // a search with that text.
                        if (item.getType() == AutocompleteItem.Type.REDIRECT && item instanceof AutocompleteRedirectItem) {
                            AutocompleteRedirectItem redirect = (AutocompleteRedirectItem) item;
                            searchListener.onPageRedirect(redirect.getUrl(), redirect.getScopeLabel(), redirect.getText());
                        } else {
                            editable.clear();
                            editable.append(item.getText());
                            if (searchListener != null) searchListener.onSearchRequest(item.getText());
                        }
                        return true;
                    }

                    @Override
                    public void onPopupVisibilityChanged(boolean shown) {}
                })
                .with(new AutocompleteListPresenter(activity, searchListener))
                .with(0f)
                .build();
        autocomplete.setOutsideTouchable(false);
        // The popup is offset from the field by the card_elevation dimension, in pixels.
        autocomplete.setOffsetFromAnchor(getResources().getDimensionPixelSize(R.dimen.card_elevation));
        searchBar.setOnEditorActionListener(this);
        searchBar.setOnFocusChangeListener(this);
    }

    public void setDefaultValue(String category_title) {
        searchBar.setText(category_title);
    }

    public void setupBackButton(View.OnClickListener backClick) {
        back.setOnClickListener(backClick);
        // A null listener also switches the icon to the loupe and makes the button unclickable.
        setupBackButtonIcon(backClick != null);
    }

    private void setupBackButtonIcon(boolean showBack) {
        if (showBack) {
            back.setImageResource(R.drawable.menu_back_g);
        } else {
            back.setImageResource(R.drawable.ic_loupe);
            // The true branch does not set clickable; a non-null click listener from
            // setupBackButton makes the view clickable again.
            back.setClickable(false);
        }
    }

    /**
     * Favorites can only show while filters are active; with filters off both buttons are hidden
     * and their listeners stay as they were.
     */
    public void setupFilters(View.OnClickListener filterListener, boolean isFilterActive, boolean hasActiveFavorites) {
        if (isFilterActive) {
            filterBtn.setOnClickListener(filterListener);
            filterBtn.setVisibility(VISIBLE);
            if (hasActiveFavorites) {
                favorites.setVisibility(VISIBLE);
                // Each setup resets favorites to inactive; setFavoriteState sets the real state
                // afterwards.
                favorites.setActivated(false);
                favorites.setOnClickListener(filterListener);
            } else {
                favorites.setVisibility(GONE);
            }
        } else {
            favorites.setVisibility(GONE);
            filterBtn.setVisibility(GONE);
        }
    }

    public void setupAsDummySearchbar(OnClickListener listener) {
        searchBar.setVisibility(GONE);
        if (searchBarDummy != null) {
            searchBarDummy.setVisibility(VISIBLE);
            searchBarDummy.setOnClickListener(listener);
        }
    }

    public void updateFiltersCount(int activeFiltersCount) {
        // Counts of 0 or less hide the badge with empty text, 5 shows "5", and 12 shows "9+".
        filterCounter.setVisibility(activeFiltersCount > 0 ? VISIBLE : GONE);
        filterCounter.setText(activeFiltersCount > 9 ? "9+" : (activeFiltersCount > 0 ? String.valueOf(activeFiltersCount) : ""));
    }

    public void setFavoriteState(boolean active) {
        favorites.setActivated(active);
    }

    public View getFavorites() {
        return favorites;
    }

    public CardView getSearchPanel() {
        return searchPanel;
    }

    public void setPlaceholderText(String placeholder) {
        searchBar.setHint(placeholder);
    }

    /**
     * Shows the popup for an empty field when allowEmpty is set, or once the text reaches
     * minCharLimit. With a limit of 3, "" shows only when allowed, "ab" does not and "abc" does.
     * Dismissal happens only when empty is not allowed and the text is shorter than the limit, so
     * with allowEmpty at 1 or 2 characters the popup is neither shown nor dismissed.
     */
    private static class EmptyOrSearchAutoCompletePolicy implements AutocompletePolicy {
        private int minCharLimit;
        private boolean allowEmpty;

        EmptyOrSearchAutoCompletePolicy(int minCharLimit, boolean allowEmpty) {
            this.minCharLimit = minCharLimit;
            this.allowEmpty = allowEmpty;
        }

        @Override
        public boolean shouldShowPopup(Spannable charSequence, int cursorPos) {
            int l = charSequence.length();
            return l == 0 && allowEmpty || l >= minCharLimit;
        }

        @Override
        public boolean shouldDismissPopup(Spannable charSequence, int cursorPos) {
            return !allowEmpty && charSequence.length() < minCharLimit;
        }

        @Override
        public CharSequence getQuery(Spannable charSequence) {
            // The whole text is the query; the cursor position is ignored.
            return charSequence;
        }

        @Override
        public void onDismiss(Spannable spannable) {

        }
    }

    /**
     * Sets the popup to full width and wraps the suggestion list in a rounded card. Each query
     * goes to the adapter together with params from the search listener.
     */
    private static class AutocompleteListPresenter extends RecyclerViewPresenter<AutocompleteItem> implements View.OnClickListener {

        private final SearchListener searchListener;
        private AutocompleteAdapter adapter;

        AutocompleteListPresenter(Context context, SearchListener searchListener) {
            super(context);
            this.searchListener = searchListener;
        }

        @Override
        protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
            // Only the width is overridden; the height keeps the value the base presenter
            // computes.
            AutocompletePresenter.PopupDimensions dimensions = super.getPopupDimensions();
            dimensions.width = ViewGroup.LayoutParams.MATCH_PARENT;
            return dimensions;
        }

        @Override
        protected ViewGroup getView() {
            ViewGroup autocompleteList = super.getView();
            FrameLayout ret = new FrameLayout(getContext());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float density = getContext().getResources().getDisplayMetrics().density;
            // Margins are 8dp at the sides and 12dp below. At density 2 that is 16 px and 24 px,
            // and the elevation is 12 px.
            p.setMargins((int) (8 * density), 0, (int) (8 * density), (int) (12 * density));
            CardView autocompleteCard = new CardView(getContext());
            autocompleteCard.setCardElevation(6 * density);
            autocompleteCard.setRadius(4 * density);
            autocompleteCard.setLayoutParams(p);
            ret.addView(autocompleteCard);
            autocompleteCard.addView(autocompleteList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return ret;
        }

        @Override
        protected void onQuery(CharSequence charSequence) {
            // Uses the adapter created in instantiateAdapter; extractParams may return null when
            // the page is gone.
            adapter.setQuery(charSequence, searchListener.extractParams());
        }

        @Override
        protected RecyclerView.Adapter instantiateAdapter() {
            // The presenter is the adapter's click listener, and the provider draws on stored user
            // history as well as the adapter.
            adapter = new AutocompleteAdapter(getContext(), this);
            AutocompleteItemsProvider provider = new AutocompleteItemsProvider(
                    new UserHistory(getContext()),
                    adapter);
            adapter.setProvider(provider);
            return adapter;
        }

        @Override
        public void onClick(View v) {
            // Both branches rely on the clicked view's tag holding its AutocompleteItem; the
            // clear_history button removes that entry, and any other view passes the item on
            // through dispatchClick.
            if (v.getId() == R.id.clear_history) {
                final AutocompleteItem item = (AutocompleteItem) v.getTag();
                adapter.removeHistoryItem(item);
            } else {
                dispatchClick((AutocompleteItem) v.getTag());
            }
        }
    }

    /**
     * Weak references keep this listener from holding the page or navigation callbacks alive.
     */
    public static class DefaultSearchListener implements SearchListener {

        private WeakReference<ISearchRequestPage> pageRef;
        private WeakReference<NavigateCallbacks> callbacksRef;


        protected DefaultSearchListener(ISearchRequestPage searchRequestPage, NavigateCallbacks callbacks) {
            pageRef = new WeakReference<>(searchRequestPage);
            callbacksRef = new WeakReference<>(callbacks);
        }

        @Override
        public void onSearchRequest(String searchText) {
            NavigateCallbacks callbacks = callbacksRef.get();
            ISearchRequestPage requestPage = pageRef.get();
            // If either object has been collected, the search is dropped.
            if (callbacks == null || requestPage == null) return;
            try {
                // History keeps only the trimmed text of non-blank searches, and a history failure
                // does not stop the search. The page state and the request still get the untrimmed
                // text.
                if (searchText != null && !searchText.trim().isEmpty())
                    UserHistory.addSearchText(callbacks.getApplicationContext(), searchText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestPage.saveQueryToPageState(searchText);
            callbacks.hideSoftKeyboard();
            callbacks.getRouter().open(
                    RequestBuilder.makeAdvertList(
                            -1,
                            Prefs.getRegion(callbacks.getApplicationContext()),
                            searchText==null ? "" : searchText
                    )
            );
        }

        @Override
        public void onPageRedirect(String url, String title, String text) {
            NavigateCallbacks callbacks = callbacksRef.get();
            if (callbacks == null) return;
            // A URL that does not parse as a deep link opens as a web page titled from the item,
            // such as "shoes in Fashion".
            PageRequest pageRequest = callbacks.parseDeepLink(url, DeepLinkSource.AUTOCOMPLETE);
            if (pageRequest == null) {
                pageRequest = RequestBuilder.makeWebSite(url, text + " in " + title);
            }
            // Requests for the two advert list layouts open with animation and REPLACE params; any
            // other request opens normally.
            if (pageRequest.layout_2 == R.layout.fragment_adverts || pageRequest.layout_2 == R.layout.fragment_adverts_top_category){
                callbacks.getRouter().openWithAnim(pageRequest, NavigationParams.REPLACE());
            } else
                callbacks.getRouter().open(pageRequest);
        }

        @Override
        public Map<String, String> extractParams() {
            ISearchRequestPage requestPage = pageRef.get();
            // Returns null once the page has been collected.
            return requestPage == null ? null : requestPage.extractSearchParams();
        }
    }
}
