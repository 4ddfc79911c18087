package ng.jiji.utils.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.bl_entities.chat.ChatSendResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONTest {

    @Test
    public void chatSendResponseReadsResultThroughOptString() throws Exception {
        ChatSendResponse ok = new ChatSendResponse();
        ok.load(new JSONObject("{\"message_id\": 7}"));
        assertEquals(7, ok.getMessageId());
        assertNull(ok.getError());

        ChatSendResponse failed = new ChatSendResponse();
        failed.load(new JSONObject("{\"result\": \"Chat is closed\"}"));
        assertEquals(-1, failed.getMessageId());
        assertEquals("Chat is closed", failed.getError());
    }

    @Test
    public void optStringGivesDefaultOnlyForMissingKeyOrObject() throws Exception {
        JSONObject json = new JSONObject("{\"s\": \"x\", \"n\": 5, \"z\": null, \"e\": \"\"}");
        assertEquals("x", JSON.optString(json, "s"));
        assertEquals("5", JSON.optString(json, "n"));
        assertEquals("", JSON.optString(json, "e", "d"));
        assertNull(JSON.optString(json, "missing"));
        assertEquals("d", JSON.optString(json, "missing", "d"));
        assertEquals("d", JSON.optString(null, "s", "d"));
        // A JSON null is kept as the text "null"; callers check isNull first where it matters.
        assertEquals("null", JSON.optString(json, "z", "d"));
    }

    @Test
    public void optLongAndKotlinExtensionsGiveNullForAbsentOrNonNumbers() throws Exception {
        JSONObject json = new JSONObject(
                "{\"a\": 12, \"b\": \"34\", \"c\": \"x\", \"d\": null, \"big\": 9007199254740993}");
        assertEquals(Long.valueOf(12), JSON.optLong(json, "a"));
        assertEquals(Long.valueOf(34), JSON.optLong(json, "b"));
        assertNull(JSON.optLong(json, "c"));
        assertNull(JSON.optLong(json, "d"));
        assertNull(JSON.optLong(json, "missing"));
        assertEquals(Long.valueOf(9007199254740993L), JSON.optLong(json, "big"));
        assertEquals(Integer.valueOf(34), JSONExtensionsKt.intOrNull(json, "b"));
        assertNull(JSONExtensionsKt.intOrNull(json, "d"));
        assertNull(JSONExtensionsKt.longOrNull(json, "c"));
    }

    @Test
    public void wrappedObjectReadsWrongTypesAsDefaultsAndWritesThrough() throws Exception {
        JSONObject json = new JSONObject("{\"id\": \"15\", \"flag\": \"yes\", \"list\": [1, 2], \"name\": null}");
        IMap map = JSON.wrap(json);
        assertEquals(15, map.getInt("id"));
        assertEquals(-1L, map.getLong("missing", -1));
        assertFalse(map.getBoolean("flag", false));
        assertNull(map.getString("name"));
        assertNull(map.getList("id"));
        assertEquals(2, map.getList("list").size());

        map.put("ids", new LinkedHashSet<>(Arrays.asList(3, 4)));
        map.put("name", "n");
        map.remove("flag");
        assertEquals("[3,4]", json.getJSONArray("ids").toString());
        assertEquals("n", json.getString("name"));
        assertFalse(json.has("flag"));
    }

    @Test
    public void wrappedArrayIteratesAsMapsAndInts() throws Exception {
        JSON list = JSON.wrap(new JSONArray("[{\"id\": 4}, \"text\", \"7\"]"));
        List<IReadableMap> maps = Stream.of(list.mapIterator()).toList();
        assertEquals(4L, maps.get(0).getLong("id", -1));
        assertNull(maps.get(1));
        assertEquals(Arrays.asList(0, 0, 7), Stream.of(list.intIterator()).toList());

        JSON images = JSON.wrap(new JSONArray());
        images.add(new JSONObject().put("id", 1));
        assertEquals("[{\"id\":1}]", images.toString());
    }

    @Test
    public void wrappedBundleKeepsListsAndNumbersAcrossStateSaving() {
        Bundle state = new Bundle();
        IMap map = JSON.wrap(state);
        map.put("names", new JSONArray().put("a").put("b"));
        map.put("count", 3);
        map.put("gone", "x");
        map.put("gone", null);

        IMap restored = JSON.wrap(state);
        assertEquals(Arrays.asList("a", "b"), Stream.of(restored.getList("names").iterator()).toList());
        assertEquals(3, restored.getInt("count"));
        assertEquals(3L, restored.getLong("count", 0));
        assertFalse(restored.has("gone"));
        assertNull(restored.getList("count"));

        // A search request's filters are a plain map; multi-select values go in as a JSON array.
        Map<String, Object> filters = new java.util.LinkedHashMap<>();
        IMap filtersMap = JSON.wrap(filters);
        filtersMap.put("color", new JSONArray().put("red"));
        filtersMap.put("year", "2015");
        assertEquals(Arrays.asList("red"), Stream.of(filtersMap.getList("color").iterator()).toList());
        assertEquals(2015, filtersMap.getInt("year"));
        filtersMap.put("year", null);
        assertEquals(1, filters.size());
    }

    @Test
    public void buildersSkipNullValuesAndMergeHonoursOverwrite() throws Exception {
        JSONObject obj = JSON.strObj("X-Listing-ID", null, "referral", "push");
        assertFalse(obj.has("X-Listing-ID"));
        assertEquals("push", obj.getString("referral"));
        assertEquals(5L, JSON.obj("advert_id", 5L).getLong("advert_id"));

        JSONObject info = new JSONObject("{\"a\": 1, \"b\": 2}");
        JSON.append(info, new JSONObject("{\"b\": 3, \"c\": 4}"), false);
        assertEquals(2, info.getInt("b"));
        assertEquals(4, info.getInt("c"));
        JSON.append(info, new JSONObject("{\"b\": 3}"), true);
        assertEquals(3, info.getInt("b"));
    }

    @Test
    public void arrayHelpersSkipWhatDoesNotFit() throws Exception {
        JSONArray array = new JSONArray("[{\"id\": 1}, 5, null, {\"id\": 2}]");
        assertEquals(2, JSON.extractArray(array).size());
        assertEquals(2, JSON.objListStream(array).count());
        assertEquals(Arrays.asList("a", "1"), JSON.parseStringList(new JSONArray("[\"a\", null, 1]")));
        assertNull(JSON.parseStringList(null));
        assertNull(JSON.parseIntArray(null));
        assertArrayEquals(new int[]{1, 2, 0}, JSON.parseIntArray(new JSONArray("[1, \"2\", \"x\"]")));
        assertTrue(JSON.arrayContains(new JSONArray().put("u"), "u"));
        assertFalse(JSON.arrayContains(null, "u"));
        assertEquals("[1,2]", JSON.fromLongArray(new long[]{1, 2}).toString());
    }

    @Test
    public void conversionsToMapsAndFormBodies() throws Exception {
        JSONObject json = new JSONObject("{\"a\": 1, \"n\": null, \"o\": {\"b\": [true]}}");
        Map<String, String> strings = JSON.jsonToMap(json);
        assertEquals("1", strings.get("a"));
        assertFalse(strings.containsKey("n"));

        Map<String, Object> plain = JSON.jsonToDefaultMap(json);
        assertTrue(plain.containsKey("n"));
        assertNull(plain.get("n"));
        assertEquals(Arrays.asList(true), ((Map<?, ?>) plain.get("o")).get("b"));

        JSONObject params = new JSONObject().put("q", "a b&c").put("skip", JSONObject.NULL).put("p", 2);
        String body = JSON.urlEncodeParams(params);
        assertTrue(body.contains("q=a+b%26c"));
        assertTrue(body.contains("p=2"));
        assertFalse(body.contains("skip"));

        JSONObject copy = JSON.cloneDict(json);
        copy.getJSONObject("o").put("x", 1);
        assertFalse(json.getJSONObject("o").has("x"));
    }

    @Test
    public void postAdValidationErrorsBecomeOneTextPerField() throws Exception {
        PostAdResponse response = new PostAdResponse(new JSONObject("{\"status\": \"error\", \"result\": {"
                + "\"title\": [\"Too short\", \"No digits\"], \"price\": \"Required\", \"region\": {\"id\": [\"Bad\"]},"
                + "\"image_errors\": {\"12\": [\"Blurry\", null]}}}"));
        assertEquals("Too short\nNo digits", response.getErrors().get("title"));
        assertEquals("Required", response.getErrors().get("price"));
        assertEquals("Bad", response.getErrors().get("region"));
        assertEquals(Arrays.asList("Blurry"), response.getImagesErrors().get(12L));
        assertNull(ValidationErrorParser.parse(JSONObject.NULL));
        assertNull(ValidationErrorParser.parse(new JSONArray()));
    }
}
