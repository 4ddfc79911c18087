package ng.jiji.app.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.pages.advert.AdvertArea;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The texts the activity's window shows now, one a line. */
    public static String texts(android.app.Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The shown TextView that reads the text given. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getWidth() > 0 && v.getHeight() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void homeShowsCategories() throws Exception {
        JijiActivity activity = AppStart.launch(null);
        AppStart.idle(2000);
        String shown = texts(activity);
        assertTrue(shown, shown.contains("Vehicles") && shown.contains("Property"));
        // each category's placeholder icon has a colour of its own
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        iconColours(AdvertArea.tall(activity), colours);
        assertTrue(colours.toString(), colours.size() >= 16 && new java.util.HashSet<>(colours).size() == colours.size());
    }

    private static void iconColours(View v, java.util.List<Integer> out) {
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.GradientDrawable) {
            out.add(((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) v).getDrawable()).getColor().getDefaultColor());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) iconColours(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void homeCategoryCellOpensThatCategorysAdverts() {
        JijiActivity activity = AppStart.launch(null);
        AppStart.idle(2000);
        AdvertArea.clickText(activity.getWindow().getDecorView(), "Vehicles");
        AppStart.idle(2000);
        String shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(shown, shown.contains("Toyota Camry 2012") && shown.contains("Honda Accord 2015"));
        assertFalse(shown, shown.contains("Apple iPhone 11 64GB") || shown.contains("null"));
    }

    @Test
    public void landingPageShowsEachAdvertOnce() {
        JijiActivity activity = AppStart.launch("jiji://content/lp/cars");
        AppStart.idle(2000);
        ng.jiji.app.pages.lists.LandingPage page = (ng.jiji.app.pages.lists.LandingPage) AppStart.currentPage(activity);
        page.onScrolledToEnd();
        AppStart.idle(1500);
        page.onScrolledToEnd();
        AppStart.idle(1500);
        String shown = AdvertArea.texts(AdvertArea.tall(activity));
        assertEquals(shown, 2, shown.split("Toyota Camry 2012|Honda Accord 2015", -1).length - 1);
    }
}
