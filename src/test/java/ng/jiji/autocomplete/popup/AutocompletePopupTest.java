package ng.jiji.autocomplete.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ng.jiji.autocomplete.AutocompleteAdapter;
import ng.jiji.autocomplete.AutocompleteItem;
import ng.jiji.autocomplete.AutocompleteItemsProvider;
import ng.jiji.autocomplete.IAutoCompleteRepository;
import ng.jiji.autocomplete.R;

/**
 * Typed text opens the popup, which lists the suggestions the repository finds for it; a picked
 * suggestion goes to the callback and closes the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AutocompletePopupTest {

    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    private final IAutoCompleteRepository repository = new IAutoCompleteRepository() {
        @Override
        public JSONObject getSearchSuggestions(String query, Map<String, String> params) {
            queries.add(query);
            try {
                JSONArray results = new JSONArray();
                for (String s : new String[]{"iphone 12", "iphone case", "samsung"}) {
                    if (s.startsWith(query)) {
                        results.put(new JSONObject().put("query", s));
                    }
                }
                results.put(new JSONObject().put("query", query).put("url", "/phones").put("scope_label", "Phones"));
                return new JSONObject().put("results", results);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public List<String> getLatestUserSearches(int limit) {
            return Collections.emptyList();
        }

        @Override
        public void removeSearch(String query) {
        }
    };

    private class Presenter extends RecyclerViewPresenter<AutocompleteItem> {
        AutocompleteAdapter adapter;

        Presenter(Activity activity) {
            super(activity);
        }

        @Override
        protected void onQuery(CharSequence query) {
            adapter.setQuery(query, null);
        }

        @Override
        protected RecyclerView.Adapter instantiateAdapter() {
            adapter = new AutocompleteAdapter(getContext(), v -> dispatchClick((AutocompleteItem) v.getTag()));
            adapter.setProvider(new AutocompleteItemsProvider(repository, adapter));
            return adapter;
        }
    }

    private void waitForRows(RecyclerView.Adapter<?> adapter) throws InterruptedException {
        for (int i = 0; i < 200 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void typedTextShowsSuggestionsAndPickingOneSearchesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(edit);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> picked = new ArrayList<>();
        Presenter presenter = new Presenter(activity);
        Autocomplete<AutocompleteItem> autocomplete = Autocomplete.<AutocompleteItem>on(edit)
                .with(new AutocompleteCallback<AutocompleteItem>() {
                    @Override
                    public boolean onPopupItemClicked(Editable editable, AutocompleteItem item) {
                        editable.clear();
                        editable.append(item.getText());
                        picked.add(item.getText());
                        return true;
                    }

                    @Override
                    public void onPopupVisibilityChanged(boolean shown) {
                    }
                })
                .with(presenter)
                .build();

        edit.setText("iph");
        assertTrue(autocomplete.isPopupShowing());
        waitForRows(presenter.adapter);

        assertEquals("iph", queries.get(queries.size() - 1));
        assertEquals(3, presenter.adapter.getItemCount());
        RecyclerView list = presenter.getRecyclerView();
        @SuppressWarnings("rawtypes") RecyclerView.Adapter rows = presenter.adapter;
        RecyclerView.ViewHolder first = rows.createViewHolder(list, rows.getItemViewType(0));
        rows.bindViewHolder(first, 0);
        TextView text = first.itemView.findViewById(R.id.text);
        assertEquals("iphone 12", text.getText().toString());
        RecyclerView.ViewHolder scope = rows.createViewHolder(list, rows.getItemViewType(2));
        rows.bindViewHolder(scope, 2);
        assertEquals("iph in Phones", ((TextView) scope.itemView.findViewById(R.id.text)).getText().toString());

        first.itemView.performClick();
        assertEquals(Collections.singletonList("iphone 12"), picked);
        assertEquals("iphone 12", edit.getText().toString());
        assertFalse(autocomplete.isPopupShowing());

        // Emptied text closes the popup.
        edit.setText("sam");
        assertTrue(autocomplete.isPopupShowing());
        edit.setText("");
        assertFalse(autocomplete.isPopupShowing());
    }
}
