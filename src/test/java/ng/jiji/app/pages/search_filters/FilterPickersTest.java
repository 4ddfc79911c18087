package ng.jiji.app.pages.search_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.views.fields.price.PriceRangeInputView;
import ng.jiji.views.fields.ranges.RangeSliderInputView;
import ng.jiji.views.fields.select.multiselect.MultiSelectInputView;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.home.HomePagesTest;
import ng.jiji.app.pages.search.views.SearchAdsPage;

/** The filters form's pickers, as the search page opens the form. */
@RunWith(RobolectricTestRunner.class)
public class FilterPickersTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void multiSelectDialogHandsThePickedMakesToTheFilter() {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0));
        AppStart.idle(3000);
        assertTrue(AppStart.currentPage(activity) instanceof SearchAdsPage);
        activity.findViewById(R.id.filter_btn).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        FiltersPickerActivity filters = Robolectric.buildActivity(FiltersPickerActivity.class, intent).setup().get();
        AppStart.idle(2000);
        MultiSelectInputView make = find(filters.findViewById(R.id.filter_attrs_panel), MultiSelectInputView.class);
        make.findViewById(R.id.text).performClick();
        AppStart.idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View rows = dialog.getWindow().getDecorView();
        ((View) HomePagesTest.find(rows, "Toyota").getParent()).performClick();
        ((View) HomePagesTest.find(rows, "Ford").getParent()).performClick();
        TextView button = dialog.findViewById(R.id.button);
        assertEquals("Choose make (2)", button.getText().toString());
        button.performClick();
        AppStart.idle(1500);

        assertEquals("Toyota, Ford", ((TextView) make.findViewById(R.id.text)).getText().toString());
        // the new count is asked with the picked makes
        boolean asked = false;
        for (String line : new java.util.ArrayList<>(server.received)) {
            asked |= line.contains("/get_filters_data/11") && line.contains("make=") && line.contains("Toyota") && line.contains("Ford");
        }
        assertTrue(String.valueOf(server.received), asked);
    }

    @Test
    public void typedAndPickedValuesStayThroughARegionAndAReopening() throws Exception {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeAdvertList(11, 0));
        AppStart.idle(3000);
        SearchAdsPage page = (SearchAdsPage) AppStart.currentPage(activity);
        FiltersPickerActivity filters = openFilters(activity, page);
        ViewGroup panel = filters.findViewById(R.id.filter_attrs_panel);
        // price up to 8,000,000 and year from 2013 typed, then a region picked
        ((TextView) find(panel, PriceRangeInputView.class).findViewById(R.id.attr_max)).setText("8000000");
        ((TextView) find(panel.getChildAt(4), RangeSliderInputView.class).findViewById(R.id.attr_min)).setText("2013");
        panel.getChildAt(1).findViewById(R.id.text).performClick();
        Intent picker = Shadows.shadowOf(filters).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(filters).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("region", new ng.jiji.regions.entities.Region(1, 0, "Lagos", "lagos")));
        AppStart.idle(1500);
        assertTrue(String.valueOf(server.received), received("get_filters_data", "region_id=1", "year_min=2013", "price_max=8000000"));
        // then a make and a condition picked, and the filters applied to the list
        pick(panel.getChildAt(3), "Toyota");
        pick(panel.getChildAt(5), "Used");
        filters.findViewById(R.id.apply_filter_btn).performClick();
        page.onActivityResult(FiltersPickerActivity.FILTERS_REQUEST_CODE, Activity.RESULT_OK, Shadows.shadowOf(filters).getResultIntent());
        AppStart.idle(2000);
        assertTrue(String.valueOf(server.received), received("/ads_listing", "year_min=2013", "price_max=8000000", "make=Toyota", "condition=Used"));

        // reopened, the form holds them all and applies them again
        FiltersPickerActivity again = openFilters(activity, page);
        again.findViewById(R.id.apply_filter_btn).performClick();
        JSONObject applied = new JSONObject(Shadows.shadowOf(again).getResultIntent().getStringExtra("search_request"));
        assertEquals(applied.toString(), "8000000", applied.getString("price_max"));
        assertEquals(applied.toString(), "2013", applied.getString("year_min"));
        assertEquals(applied.toString(), "[\"Toyota\"]", applied.getJSONArray("make").toString());
        assertEquals(applied.toString(), "[\"Used\"]", applied.getJSONArray("condition").toString());
    }

    private static FiltersPickerActivity openFilters(JijiActivity activity, SearchAdsPage page) {
        page.openFiltersForPage();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        FiltersPickerActivity filters = Robolectric.buildActivity(FiltersPickerActivity.class, intent).setup().get();
        AppStart.idle(2000);
        return filters;
    }

    /** The field's dialog, its value ticked and chosen. */
    private static void pick(View field, String value) {
        find(field, MultiSelectInputView.class).findViewById(R.id.text).performClick();
        AppStart.idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) HomePagesTest.find(dialog.getWindow().getDecorView(), value).getParent()).performClick();
        dialog.findViewById(R.id.button).performClick();
        AppStart.idle(1500);
    }

    private boolean received(String... parts) {
        for (String line : new java.util.ArrayList<>(server.received)) {
            boolean all = true;
            for (String part : parts) all &= line.contains(part);
            if (all) return true;
        }
        return false;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}