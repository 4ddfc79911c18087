package ng.jiji.app.pages.search_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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