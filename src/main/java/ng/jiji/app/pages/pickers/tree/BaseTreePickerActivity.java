package ng.jiji.app.pages.pickers.tree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.base.presenter.TreePickerPresenter;
import ng.jiji.base.view.ITreePickerView;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.views.R;
import ng.jiji.views.pager.StackViewPager;
import ng.jiji.views.recyclerview.IItemViewHolderFactory;
import ng.jiji.views.recyclerview.RecyclerViewPage;

import org.json.JSONObject;

/**
 * Tree picker with one pager page per depth: one page for each item of the chosen path, then a
 * last page with the current items. The presenter drives what is shown.
 */
public abstract class BaseTreePickerActivity<Item, VH extends RecyclerView.ViewHolder>
    extends Activity implements ITreePickerView<Item>, View.OnClickListener {

    private EditText search;
    public StackViewPager pager;
    private View loadingView;

    private InstantMessageManager instantMessager;

    protected abstract IItemViewHolderFactory<VH, Item> itemViewFactory();

    protected abstract TreePickerPresenter<Item, ? extends ITreePickerView<Item>> presenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets its data before the views exist. present() runs only after
        // initSubviews because it calls back into the views.
        presenter().setInitialData(getIntent(), savedInstanceState);
        initSubviews();
        presenter().present();
    }

    protected void initSubviews() {
        setContentView(R.layout.activity_tree_picker);

        loadingView = findViewById(R.id.loading);
        search = findViewById(R.id.search_bar);
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                search.setHint(presenter().getCurrentTitleForDepth(position));
            }
        });
        findViewById(R.id.back).setOnClickListener(this);

        search.setHint(presenter().getCurrentTitleForDepth(0));
        search.setText(null);
        search.setOnEditorActionListener((v, actionId, event) -> {
            // Search and done both clear focus, search and hide the keyboard. Returning true
            // consumes the action. The text watcher has already searched the same text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();
                try {
                    String text = v.getText() == null ? "" : v.getText().toString();
                    presenter().search(text);
                    hideSoftKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text is cleared or down to one character, the first page scrolls back
                // to the top. Every change still triggers a search.
                if (s == null || s.length() <= 1) {
                    try {
                        RecyclerViewPage page = (RecyclerViewPage) pager.getPageAt(0);
                        if (page != null) {
                            page.scrollToTop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                presenter().search(s == null ? "" : s.toString());
            }
        });
    }

    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public void showLoadingState(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPath(Item item, List<Item> path) {
        // Union of the new and previous paths, so the pages rebind rows that gain or lose the path
        // highlight.
        Set<Item> items = new HashSet<>(path);
        Collection<Item> extraItems = itemViewFactory().getCurrentPath();
        if (extraItems != null) {
            items.addAll(extraItems);
        }

        itemViewFactory().setCurrentPath(path);
        itemViewFactory().setChosenItem(item);
        // The factory state is updated even for an empty path, but then no page is refreshed.
        if (path == null || path.isEmpty()) {
            return;
        }

        for (int i = 0; i < pager.getPageCount(); i++) {
            RecyclerViewPage page = (RecyclerViewPage) pager.getPageAt(i);
            page.updateItems(items);
        }
    }

    @Override
    public void scrollToEachItemOnEachLevel(List<Item> path) {
        if (path == null) {
            return;
        }

        // Path element i scrolls page i. This stops at the last existing page, and a failure on
        // one page does not stop the others.
        for (int i = 0; i < path.size(); i++) {
            try {
                if (i >= pager.getPageCount()) {
                    return;
                }
                RecyclerViewPage page = (RecyclerViewPage) pager.getPageAt(i);
                Item item = path.get(i);
                page.scrollTo(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showItems(List<Item> path, List<Item> items, String searchText, boolean scrollToChecked, boolean animateItems) {
        itemViewFactory().setSearchedText(searchText);
        //if there are more views than expected, truncate them
        int expectedPagesCount = path.size();

        pager.truncatePagesTo(expectedPagesCount + 1);

        int pagesCount = pager.getPageCount();

        // Missing pages are added. A depth page shows only its path element. When the last page is
        // created, it is added with the items and the method returns, leaving the scroll to
        // addView.
        for (int i = pagesCount; i <= expectedPagesCount; i++) {
            List<Item> itemsForIndex;
            if (i < path.size()) {
                itemsForIndex = Collections.singletonList(path.get(i));
            } else if (i == expectedPagesCount) {
                pager.addView(createPageWithItems(items), scrollToChecked);
                return;
            } else {
                itemsForIndex = Collections.emptyList();
            }
            pager.addView(createPageWithItems(itemsForIndex), false);
        }

        // The last page already existed, so its items are replaced and the pager moves to it.
        RecyclerViewPage lastPage = (RecyclerViewPage) pager.getPageAt(expectedPagesCount);
        lastPage.setItems(items, animateItems);

        pager.setCurrentItem(expectedPagesCount, scrollToChecked);
    }

    protected View createPageWithItems(List<Item> items) {
        RecyclerViewPage page = new RecyclerViewPage<>(this);
        page.setup(itemViewFactory(), presenter());
        page.setItems(items, true);
        return page;
    }

    @Override
    public abstract void pickItemAndFinish(Item item);

    @Override
    public void onBackPressed() {
        // Back steps up one depth and finishes only at the top page.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void showInstantMessage(int type, int messageRes, Object... args) {
        getInstantMessageManager().showInstantMessage(type, messageRes, args);
    }

    private InstantMessageManager getInstantMessageManager() {
        if (instantMessager == null) {
            // Created on first use.
            instantMessager = new InstantMessageManager(findViewById(R.id.activity_view));
        }
        return instantMessager;
    }

    @Override
    public void showInstantMessage(int type, String message, Object... args) {
        getInstantMessageManager().showInstantMessage(type, message, args);
    }

    @Override
    public boolean handleError(Status error, JSONObject data, View.OnClickListener onRepeat) {
        // Reports the error as handled when finishing or for any status but S_OK. onRepeat is not
        // used.
        return this.isFinishing() || error != Status.S_OK;
    }

    @Override
    public boolean handleError(Status error, JSONObject data) {
        return this.isFinishing() || error != Status.S_OK;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
