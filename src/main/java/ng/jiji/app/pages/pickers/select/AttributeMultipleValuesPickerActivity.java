package ng.jiji.app.pages.pickers.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.app.ProgressActivity;
import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.FieldValuesConverter;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.fields.delegates.IMultiSelectValuesPickerListener;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;

/**
 * Lets the user tick any number of values of one attribute and returns the chosen ids plus their
 * JSON. Backing out sends no result.
 */
public class AttributeMultipleValuesPickerActivity extends ProgressActivity
                                                   implements View.OnClickListener,
                                                              TextView.OnEditorActionListener,
                                                              TextWatcher {

    /**
     * Differs from the single-value picker's code (3426), so callers can tell the two results
     * apart.
     */
    public final static int PICK_ATTR_VALUE_REQUEST_CODE = 3427;

    // INTENT PARAMETERS

    private final static class Param {
        final static String ATTR_ID = "attr_id";
        final static String ATTR_LABEL = "attr_label";
        final static String CHOSEN_VALUES_IDS = "chosen_values_ids";
        final static String CHOSEN_VALUES_JSON_ARRAY = "chosen_values";
        final static String TITLE = "title";
        final static String VALUES = "values";
    }

    /**
     * Intent extras carry no Collection<Integer>, so the chosen ids go in as an int[] and the
     * values as one JSON string. A null title, placeholder, id collection or value list adds no
     * extra.
     */
    public static Intent getIntent(Context context,
                                   IFieldParams attr,
                                   List<? extends IFieldValue> values,
                                   Collection<Integer> chosenIds) {
        Intent intent = new Intent(context, AttributeMultipleValuesPickerActivity.class);
        intent.putExtra(Param.ATTR_ID, attr.getId());
        if (attr.getTitle() != null) intent.putExtra(Param.ATTR_LABEL, attr.getTitle());
        if (attr.getPlaceholder() != null) intent.putExtra(Param.TITLE, attr.getPlaceholder());
        if (chosenIds != null) {
            int[] chosenIdsArray = new int[chosenIds.size()];
            int index = 0;
            for (int id:chosenIds) {
                chosenIdsArray[index] = id;
                index++;
            }
            intent.putExtra(Param.CHOSEN_VALUES_IDS, chosenIdsArray);
        }
        if (values != null)
            intent.putExtra(Param.VALUES, (new FieldValuesConverter()).toJSONArray(values).toString());

        return intent;
    }

    /**
     * Only the ids and the attribute id are read back; the JSON of chosen values is ignored here.
     * With no ids extra, the loop throws, the exception is caught and the listener is not called.
     * A missing attribute id arrives as 0.
     */
    public static void parseResultIntent(Intent data, IMultiSelectValuesPickerListener listener) {
        try {
            if (data == null) return;
            int[] chosenIdsArray = data.getIntArrayExtra(Param.CHOSEN_VALUES_IDS);
            Set<Integer> ids = new HashSet<>();
            for (int id:chosenIdsArray) ids.add(id);
            listener.onMultiSelectValuesPicked(data.getIntExtra(Param.ATTR_ID, 0), ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // CONTROLS
    private RecyclerView list;
    private TextView chooseButton;
    private EditText searchView;

    // MODEL
    private int attrId;

    @Nullable
    private String attrLabel;

    private List<? extends FieldValue> values;

    private final Set<Integer> chosenValueIds = new HashSet<>();

    @Nullable
    private String pageTitle;

    @Nullable
    private String chooseButtonTextTmpl;

    private AttributeMultiValuesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attr_multi_value_picker);
        bindSubviews();
        // Must run before the adapter and button text are set up, since both read chosenValueIds
        // and chooseButtonTextTmpl filled here.
        setInitialData(getIntent(), savedInstanceState);

        // CONFIG
        {
            if (attrLabel != null)
                searchView.setHint(getString(R.string.select_find_placeholder_tmpl, attrLabel.toLowerCase()));
            else
                searchView.setHint(getString(R.string.select_find_placeholder_default));
        }

        // The adapter starts without items; onResume supplies them. It is handed the same set
        // object this activity edits.
        list.setAdapter(adapter = new AttributeMultiValuesAdapter(getApplicationContext(), chosenValueIds, this));
        updateButtonText();
    }

    private void bindSubviews() {
        list = findViewById(R.id.list);

        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayoutManager.setReverseLayout(false);
            list.setLayoutManager(linearLayoutManager);
            // Turning off change animations stops rows from cross-fading on each
            // notifyDataSetChanged after a tick.
            RecyclerView.ItemAnimator animator = list.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }

        chooseButton = findViewById(R.id.choose);
        chooseButton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);

        searchView = findViewById(R.id.search_bar);
        searchView.setOnEditorActionListener(this);
        searchView.addTextChangedListener(this);
    }

    private void updateButtonText() {
        // The template already holds "<b>%d</b>", so the count is shown in bold: with 3 ids chosen
        // it reads "<b>3</b>".
        chooseButton.setText(TextUtils.htmlFormat(chooseButtonTextTmpl, chosenValueIds.size()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. values is null when the VALUES extra was absent or failed to
        // parse.
        showAttributeValues(values);
    }

    private void showAttributeValues(List<? extends IFieldValue> values) {
        adapter.setItems(values);
    }

    /**
     * A saved-state key wins only when present; otherwise the launching intent is read.
     */
    private int getIntParam(Bundle bundle, Intent intent, String paramName, int defValue) {
        if (bundle != null && bundle.containsKey(paramName)) {
            return bundle.getInt(paramName, defValue);
        } else if (intent != null) {
            return intent.getIntExtra(paramName, defValue);
        }
        return defValue;
    }

    private String getStrParam(Bundle bundle, Intent intent, String paramName, String defValue) {
        if (bundle != null && bundle.containsKey(paramName)) {
            return bundle.getString(paramName);
        } else if (intent != null) {
            // getStringExtra gives null for a missing extra, so defValue is returned only when
            // there is no intent at all.
            return intent.getStringExtra(paramName);
        }
        return defValue;
    }

    private int[] getIntArrayParam(Bundle bundle, Intent intent, String paramName) {
        if (bundle != null && bundle.containsKey(paramName)) {
            return bundle.getIntArray(paramName);
        } else if (intent != null) {
            return intent.getIntArrayExtra(paramName);
        }
        return null;
    }

    private void setInitialData(Intent intent, Bundle savedInstanceState) {
        // -1 when neither saved state nor intent has an attribute id.
        attrId = getIntParam(savedInstanceState, intent, Param.ATTR_ID, -1);

        attrLabel = getStrParam(savedInstanceState, intent, Param.ATTR_LABEL, "");
        // A null or empty label selects the template that names no attribute.
        if (attrLabel == null || attrLabel.isEmpty()) {
            chooseButtonTextTmpl = getString(R.string.choose_multiple_unknown_values_tmpl, "<b>%d</b>");
        } else {
            chooseButtonTextTmpl = getString(R.string.choose_multiple_values_tmpl, "<b>%d</b>", attrLabel.toLowerCase());
        }

        int[] chosenIds = getIntArrayParam(savedInstanceState, intent, Param.CHOSEN_VALUES_IDS);
        if (chosenIds != null) {
            // Ids go into a set, so duplicates collapse to one entry.
            for (int id: chosenIds)
                chosenValueIds.add(id);
        }

        pageTitle = getStrParam(savedInstanceState, intent, Param.TITLE, null);
        if (pageTitle == null && attrLabel != null) {
            pageTitle = getString(R.string.select_picker_title_tmpl, attrLabel);
        }

        String allData = getStrParam(savedInstanceState, intent, Param.VALUES, null);
        if (allData != null) {
            try {
                JSONArray jsonArray = new JSONArray(allData);
                // If parsing throws, values keeps its previous value, null on first creation.
                values = (new FieldValuesConverter()).parse(jsonArray);

            } catch (Exception e) {
                // malformed values leave the list empty
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Param.ATTR_ID, attrId);
        if (attrLabel != null) outState.putString(Param.ATTR_LABEL, attrLabel);

        // An empty set is written as an empty array, so a restore does not read the launching
        // intent's ids again.
        if (!chosenValueIds.isEmpty()) {
            int[] chosenIdsArray = new int[chosenValueIds.size()];
            int index = 0;
            for (int id:chosenValueIds) {
                chosenIdsArray[index] = id;
                index++;
            }
            outState.putIntArray(Param.CHOSEN_VALUES_IDS, chosenIdsArray);
        } else {
            outState.putIntArray(Param.CHOSEN_VALUES_IDS, new int[0]);
        }
        if (pageTitle != null) outState.putString(Param.TITLE, pageTitle);
        if (values != null) {
            try {
                JSONArray valuesArr = new JSONArray();
                for (FieldValue value:values) valuesArr.put(value.toJSON());
                outState.putString(Param.VALUES, valuesArr.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE and SEARCH are consumed. Other actions return false and keep the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.clearFocus();
            try {
                String keyword = v.getText().toString();
                adapter.setFilter(keyword);
                hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else return false;
    }

    /**
     * ids and JSON are filled in the same order, one slot per value. Each value must be a
     * FieldValue for the cast. If the loop throws, the result is still sent with the slots filled
     * so far; the rest of the id array stays 0.
     */
    private void finishWithResult(Collection<? extends IFieldValue> values) {
        Intent intent = new Intent();

        int[] chosenIdsArray = new int[values.size()];
        final JSONArray valuesArr = new JSONArray();
        try {
            Stream.of(values)
                    .forEachIndexed((i, val) -> {
                        chosenIdsArray[i] = val.getId();
                        valuesArr.put(((FieldValue) val).toJSON());
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra(Param.CHOSEN_VALUES_IDS, chosenIdsArray);
        intent.putExtra(Param.CHOSEN_VALUES_JSON_ARRAY, valuesArr.toString());
        intent.putExtra(Param.ATTR_ID, attrId);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();

        } else if (v.getId() == R.id.attr_value) {
            toggleValue((IFieldValue) v.getTag());

        } else if (v.getId() == R.id.choose) {
            // The result follows the order of values, not the order of ticking. Chosen ids absent
            // from values are dropped: with {5, 9} chosen and only 5 listed, the result is [5].
            List<? extends IFieldValue> vals = Stream.of(values)
                    .filter(val -> chosenValueIds.contains(val.getId()))
                    .toList();
            finishWithResult(vals);

        } else if (v.getId() == R.id.clear) {
            deselectAll();
        }
    }

    private void deselectAll() {
        chosenValueIds.clear();
        updateButtonText();
        adapter.setCheckedIds(chosenValueIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * Set.remove takes an Object, so the int id is boxed and removed by value.
     */
    private void toggleValue(IFieldValue v) {
        if (chosenValueIds.contains(v.getId())) {
            chosenValueIds.remove(v.getId());
        } else {
            chosenValueIds.add(v.getId());
        }

        adapter.notifyDataSetChanged();
        updateButtonText();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on every edit, so the editor-action filter repeats the same keyword.
        adapter.setFilter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
