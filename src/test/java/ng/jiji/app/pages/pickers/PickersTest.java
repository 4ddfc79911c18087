package ng.jiji.app.pages.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.advert.AdvertArea;
import ng.jiji.app.pages.pickers.category.CategoryTreePickerActivity;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;

/** The region and category pickers, as the search page starts them: the pick comes back and narrows the list. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first shown view whose hint is the text: an empty field shows its name so. */
    private static View withHint(View v, String hint) {
        if (v instanceof TextView && hint.contentEquals(String.valueOf(((TextView) v).getHint()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withHint(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the search page's field named so, runs the picker it starts through the rows named, and hands its result back. */
    private static String pick(JijiActivity activity, String field, Class<? extends Activity> picker, String... rows) {
        View tapped = withHint(AdvertArea.tall(activity), field);
        assertNotNull("no field " + field, tapped);
        tapped.performClick();
        AppStart.idle(1000);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the field started nothing", started);
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(picker, started.intent).setup().get();
        AppStart.idle(1000);
        for (String row : rows) {
            AdvertArea.clickText(AdvertArea.tall(shown), row);
        }
        assertTrue("the picker did not finish", shown.isFinishing());
        Shadows.shadowOf(activity).receiveResult(started.intent, Shadows.shadowOf(shown).getResultCode(),
                Shadows.shadowOf(shown).getResultIntent());
        AppStart.idle(3000);
        return AdvertArea.texts(AdvertArea.tall(activity));
    }

    @Test
    public void regionPickedNarrowsTheSearch() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeAdvertList(0, 0, "used"));
        String shown = pick(activity, "Region", RegionTreePickerActivity.class, "Lagos", "Lekki");
        assertTrue(shown, shown.contains("Found 1 ads") && shown.contains("Honda Accord 2015"));
        assertFalse(shown, shown.contains("Apple iPhone 11 64GB"));
    }

    @Test
    public void categoryPickedNarrowsTheSearch() {
        JijiActivity activity = AppStart.launch(null);
        AdvertArea.open(activity, RequestBuilder.makeAdvertList(0, 0, "used"));
        String shown = pick(activity, "Category", CategoryTreePickerActivity.class, "Mobile Phones");
        assertTrue(shown, shown.contains("Found 1 ads") && shown.contains("Apple iPhone 11 64GB"));
        assertFalse(shown, shown.contains("Honda Accord 2015"));
    }
}
