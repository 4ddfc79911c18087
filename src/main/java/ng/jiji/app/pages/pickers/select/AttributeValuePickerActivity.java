/*
 * Shows a searchable list of attribute values and returns the one the user taps to the screen that
 * launched it. A caller builds the launch intent with getIntent, which packs the attribute, the
 * values as a JSON string and the preselected id into extras. onCreate restores those parameters
 * (saved state first, then the intent), builds the list and the optional "nothing selected" row,
 * and onResume hands the values to the adapter. Typing or pressing Done/Search filters the
 * adapter, and tapping a row sets a result intent that the caller decodes with parseResultIntent.
 * The same extra keys serve the launch intent, the result intent and the saved-state bundle.
 */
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

import java.util.List;

import ng.jiji.app.ProgressActivity;
import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.FieldValuesConverter;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.fields.delegates.ISelectPickerListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributeValuePickerActivity extends ProgressActivity
                                          implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    public final static int PICK_ATTR_VALUE_REQUEST_CODE = 3426;

    // INTENT PARAMETERS

    private static final class Param {
        /**
         * These keys are used unchanged in the launch intent, the result intent and the
         * saved-state bundle, so getIntParam and getStrParam can read any of them from either
         * source.
         */
        final static String ATTR_ID = "attr_id";
        final static String ATTR_LABEL = "attr_label";
        final static String TITLE = "title";

        final static String CHOSEN_VALUE_ID = "chosen_value_id";
        final static String CHOSEN_VALUE = "chosen_value";

        final static String VALUES = "values";
        final static String NULL_VALUE_TITLE = "null_value_title";
    }

    /**
     * Optional pieces are left out of the intent rather than stored as null, so the reading side
     * falls back to its defaults; the items travel as one JSON string built by
     * FieldValuesConverter.
     */
    public static Intent getIntent(Context context,
                                   IFieldParams attr,
                                   List<? extends IFieldValue> items,
                                   int chosenId,
                                   String nullValue) {
        Intent intent = new Intent(context, AttributeValuePickerActivity.class);
        intent.putExtra(Param.ATTR_ID, attr.getId());
        if (attr.getTitle() != null) intent.putExtra(Param.ATTR_LABEL, attr.getTitle());
        if (attr.getPlaceholder() != null) intent.putExtra(Param.TITLE, attr.getPlaceholder());
        // An id of -1 means nothing is preselected and is not stored; setInitialData reads a
        // missing id back as -1 anyway.
        if (chosenId != -1) intent.putExtra(Param.CHOSEN_VALUE_ID, chosenId);
        if (items != null)
            intent.putExtra(Param.VALUES, (new FieldValuesConverter()).toJSONArray(items).toString());
        if (nullValue != null) intent.putExtra(Param.NULL_VALUE_TITLE, nullValue);

        return intent;
    }

    /**
     * Meant for the caller's result handling; when data is null, as after back, it returns without
     * calling the listener, and the listener gets attribute id 0 if that extra is missing.
     */
    public static void parseResultIntent(Intent data, ISelectPickerListener listener) {
        try {
            if (data == null) return;
            int valueId = data.getIntExtra(Param.CHOSEN_VALUE_ID, -1);
            IFieldValue chosenValue;

            try {
                // Any failure to rebuild the full value lands in the fallback: for example, id 17
                // gives an UnknownFieldValue(17), while an id of 0 or -1 gives null.
                JSONObject jVal = new JSONObject(data.getStringExtra(Param.CHOSEN_VALUE));
                chosenValue = new FieldValue(jVal);

            } catch (Exception e) {
                e.printStackTrace();

                // fallback
                chosenValue = (valueId > 0) ? new UnknownFieldValue(valueId) : null;
            }

            listener.onSelectValuePicked(data.getIntExtra(Param.ATTR_ID, 0), chosenValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MODEL
    private int attrId;

    @Nullable
    private String attrLabel;

    /**
     * Stays null when no values extra was given or when parsing it failed.
     */
    private List<? extends FieldValue> values;

    @Nullable
    private String nullValue;

    /**
     * Id of the row shown as already chosen; -1 means none.
     */
    private int defaultValueId = -1;

    @Nullable
    private String pageTitle;

    @Nullable
    private AttributeValuesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attr_value_picker);
        {
            // Must run first, because the steps below read nullValue, pageTitle, attrLabel and
            // defaultValueId, which it sets.
            values = setInitialData(getIntent(), savedInstanceState);

            RecyclerView list = findViewById(R.id.list);
            {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                linearLayoutManager.setReverseLayout(false);
                list.setLayoutManager(linearLayoutManager);
            }

            findViewById(R.id.back).setOnClickListener(this);

            EditText searchView = findViewById(R.id.search_bar);
            searchView.setOnEditorActionListener(this);
            searchView.addTextChangedListener(this);

            // NULL ITEM
            FieldValue nullItem = null;
            // The extra "nothing selected" row, with id -1, is built only when a null-value title
            // was passed; its count is the sum of all counts, e.g. counts 3, 5 and 2 give 10.
            if (nullValue != null) {
                // try to count all values
                int totalCount = 0;
                for (IFieldValue v:values) {
                    if (v.hasCount()) {
                        totalCount += v.getCount();
                    } else {
                        // one value without a count makes the total unknown
                        totalCount = 0;
                        break;
                    }
                }
                nullItem = new FieldValue(-1, getString(R.string.nothing_selected_value));
                nullItem.setCount(totalCount);
            }

            // TITLE
            {
                TextView titleLabel = findViewById(R.id.title);
                if (titleLabel != null) {
                    if (pageTitle == null) titleLabel.setText(R.string.select_value);
                    else titleLabel.setText(pageTitle);
                }
            }

            // CONFIG
            {
                if (attrLabel != null) {
                    // The label is lowercased so it reads naturally inside the hint template.
                    searchView.setHint(getString(R.string.select_find_placeholder_tmpl, attrLabel.toLowerCase()));
                } else {
                    searchView.setHint(getString(R.string.select_find_placeholder_default));
                }

                // Turning off change animations stops rows from cross-fading when the adapter
                // rebinds them in place.
                RecyclerView.ItemAnimator animator = list.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
            }

            // The activity is the adapter's click listener, so row taps come back through onClick
            // with the value in the view's tag.
            list.setAdapter(adapter = new AttributeValuesAdapter(getApplicationContext(), defaultValueId, nullItem, this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values are pushed on every resume, not only after creation.
        showAttributeValues(values);
    }

    private void showAttributeValues(List<? extends IFieldValue> values) {
        adapter.setItems(values);
    }

    /**
     * A key in the saved bundle wins; otherwise the intent is read with defValue as its default.
     * For example, with no bundle and an intent lacking the key, -1 comes back for ATTR_ID.
     */
    private int getIntParam(Bundle bundle, Intent intent, String paramName, int defValue) {
        if (bundle != null && bundle.containsKey(paramName)) {
            return bundle.getInt(paramName, defValue);
        } else if (intent != null) {
            return intent.getIntExtra(paramName, defValue);
        }
        return defValue;
    }

    /**
     * Unlike getIntParam, defValue is returned only when there is no intent at all; an intent
     * without the extra yields null, not defValue.
     */
    private String getStrParam(Bundle bundle, Intent intent, String paramName, String defValue) {
        if (bundle != null && bundle.containsKey(paramName)) {
            return bundle.getString(paramName);
        } else if (intent != null) {
            return intent.getStringExtra(paramName);
        }
        return defValue;
    }

    private List<? extends FieldValue> setInitialData(Intent intent, Bundle savedInstanceState) {
        attrId = getIntParam(savedInstanceState, intent, Param.ATTR_ID, -1);
        attrLabel = getStrParam(savedInstanceState, intent, Param.ATTR_LABEL, "");
        defaultValueId = getIntParam(savedInstanceState, intent, Param.CHOSEN_VALUE_ID, -1);

        pageTitle = getStrParam(savedInstanceState, intent, Param.TITLE, null);
        // An explicit title wins; otherwise the title is built from the attribute label through
        // the template.
        if (pageTitle == null && attrLabel != null) {
            pageTitle = getString(R.string.select_picker_title_tmpl, attrLabel);
        }

        nullValue = getStrParam(savedInstanceState, intent, Param.NULL_VALUE_TITLE, null);

        String allData = getStrParam(savedInstanceState, intent, Param.VALUES, null);
        if (allData != null) {
            try {
                JSONArray jsonArray = new JSONArray(intent.getStringExtra(Param.VALUES));
                values = (new FieldValuesConverter()).parse(jsonArray);

            } catch (Exception e) {
                // malformed values leave the list empty
            }
        }
        return values;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Param.ATTR_ID, attrId);
        if (attrLabel != null) outState.putString(Param.ATTR_LABEL, attrLabel);
        // The chosen id is saved only when it is 0 or more, so a restore without it falls back to
        // the intent or to -1.
        if (defaultValueId >= 0) outState.putInt(Param.CHOSEN_VALUE_ID, defaultValueId);
        if (nullValue != null) outState.putString(Param.NULL_VALUE_TITLE, nullValue);
        if (pageTitle != null) outState.putString(Param.TITLE, pageTitle);
        // The values are written back as JSON so that the restore path can parse them the same way
        // as the launch extra.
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
        // Only Done and Search are consumed; any other action returns false so the system handles
        // it as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.clearFocus();
            try {
                String keyword = v.getText().toString();
                // afterTextChanged already filters on each keystroke; this path also applies the
                // filter on submit and hides the keyboard.
                adapter.setFilter(keyword);
                hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else return false;
    }

    /**
     * The result carries the id, the full value as JSON and the attribute id, which are the three
     * extras parseResultIntent reads; the cast requires the item to be a FieldValue.
     */
    private void pickItemAndFinish(IFieldValue item) {
        Intent intent = new Intent();
        intent.putExtra(Param.CHOSEN_VALUE_ID, item.getId());
        intent.putExtra(Param.CHOSEN_VALUE, ((FieldValue) item).toJSON().toString());
        intent.putExtra(Param.ATTR_ID, attrId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Finishing without setResult leaves the result as cancelled with no data, so
     * parseResultIntent does nothing.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The header back button and the list rows share this one listener and are told apart by
        // view id.
        if (v.getId() == R.id.back) {
            onBackPressed();

        } else if (v.getId() == R.id.attr_value) {
            pickItemAndFinish((IFieldValue) v.getTag());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the list narrows as the user types.
        adapter.setFilter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
