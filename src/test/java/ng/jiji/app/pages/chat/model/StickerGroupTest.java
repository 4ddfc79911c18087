package ng.jiji.app.pages.chat.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerGroupTest {

    @Test
    public void parserKeepsTheStickersInOrderSkipsThoseWithoutIdAndWritesThemBack() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"Smiles\",\"stickers\":["
                + "{\"id\":\"s2\",\"url\":\"http://x/2.png\"},"
                + "{\"url\":\"http://x/none.png\"},"
                + "{\"id\":\"s1\",\"url\":\"http://x/1.png\"}]}");

        StickerGroup.Parser parser = new StickerGroup.Parser();
        StickerGroup group = parser.parse(json);

        assertEquals("Smiles", group.getName());
        assertEquals(Arrays.asList("s2", "s1"), new ArrayList<>(group.getStickers().keySet()));
        assertEquals("http://x/1.png", group.getStickers().get("s1"));

        StickerGroup again = parser.parse(parser.toJSON(group));
        assertEquals(group.getStickers(), again.getStickers());
        assertEquals(Arrays.asList("s2", "s1"), new ArrayList<>(again.getStickers().keySet()));
    }
}
