package ng.jiji.app.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The home page's recommended pages are read from the answer, non-objects skipped, and saved back
 * in the same form.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalRecommendationsConverterTest {

    @Test
    public void parsesPagesAndWritesThemBack() throws Exception {
        PersonalRecommendationsConverter converter = new PersonalRecommendationsConverter();
        PersonalRecommendationsData data = converter.parse(
                "{\"status\": \"ok\", \"has_more\": true, \"pages\": ["
                        + "{\"url\": \"jiji://content/search?query=phone\", \"img_url\": \"http://x/1.png\", \"label\": \"Phones\"},"
                        + " 5]}",
                Collections.emptyList());

        assertTrue(data.hasMore());
        assertEquals(1, data.getRecommendations().size());
        PersonalRecommendation rec = data.getRecommendations().get(0);
        assertEquals("Phones", rec.getTitle());

        JSONObject json = converter.toJSON(rec);
        PersonalRecommendation back = converter.parseRecommendation(json);
        assertEquals("jiji://content/search?query=phone", back.getUrl());
        assertEquals("http://x/1.png", back.getImgUrl());
        assertEquals("Phones", back.getTitle());
    }

    @Test
    public void noPagesGivesNoList() throws Exception {
        PersonalRecommendationsData data = new PersonalRecommendationsConverter().parse("{}", Collections.emptyList());

        assertNull(data.getRecommendations());
        assertFalse(data.hasMore());
    }
}
