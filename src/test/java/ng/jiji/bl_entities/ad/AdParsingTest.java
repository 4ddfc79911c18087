package ng.jiji.bl_entities.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ng.jiji.bl_entities.ad.attributes.AdAttribute;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad.parsers.ListParser;
import ng.jiji.bl_entities.ad_list.ExtendItemParser;
import ng.jiji.bl_entities.ad_list.SearchExtendInfo;
import ng.jiji.bl_entities.ad_list.SearchItemsParser;
import ng.jiji.bl_entities.ad_list.UniqueAdItemListParser;
import ng.jiji.bl_entities.list_item.IListItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdParsingTest {

    private static final String LIST = "["
            + "{\"id\": 11, \"title\": \"Toyota Camry\", \"price\": \"1500000\", \"formatted_price\": \"N 1,500,000\","
            + " \"images\": [{\"url\": \"http://img/1.jpg\"}, {\"url\": \"http://img/2.jpg\"}],"
            + " \"attributes\": [{\"attr_name\": \"Mileage\", \"value\": 120, \"data_type\": \"int\", \"unit\": \"km\"},"
            + "                  {\"attr_name\": \"Fuel\", \"value\": \"Gas\"}, [\"Condition\"]],"
            + " \"badge\": {\"slug\": \"diamond\", \"label\": \"Diamond\"}, \"is_top\": true},"
            + "\"not an advert\","
            + "{\"id\": 12, \"title\": \"Sofa\", \"img_url\": \"http://img/sofa.jpg\"}"
            + "]";

    private AdItemParser itemParser() {
        return new AdItemParser("N ", 5);
    }

    @Test
    public void advertListIsParsedWithAttributesBadgesAndImages() throws Exception {
        AdItemParser parser = itemParser();
        IListParser<AdItem> listParser = new ListParser<>(parser, parser);

        List<AdItem> ads = listParser.parseList(new JSONArray(LIST));

        assertEquals(2, ads.size());
        AdItem car = ads.get(0);
        assertEquals(11, car.getId());
        assertEquals("Toyota Camry", car.getTitle());
        assertEquals("N 1,500,000", car.getPriceText());
        assertEquals("http://img/1.jpg", car.getImgUrl());
        assertEquals("diamond", car.getBadge().getSlug());
        assertEquals("120 km", car.getAttributes().get(0).getValue());
        assertEquals("Fuel: Gas", car.getAttributes().get(1).getValue());
        assertEquals("http://img/sofa.jpg", ads.get(1).getImgUrl());
        assertNull(ads.get(1).getBadge());

        // saved and read again, a list gives the same adverts
        List<JSONObject> saved = listParser.saveList(ads, new ArrayList<>());
        List<AdItem> again = listParser.parseList(saved);
        assertEquals(2, again.size());
        assertEquals("120 km", again.get(0).getAttributes().get(0).getValue());
        // an attribute without a value stays without one
        assertEquals("Condition", again.get(0).getAttributes().get(2).getName());
        assertNull(again.get(0).getAttributes().get(2).getValue());
        assertEquals("diamond", again.get(0).getBadge().getSlug());
        assertEquals("http://img/1.jpg", again.get(0).getImgUrl());
    }

    @Test
    public void uniqueListParserSkipsAdvertsAlreadySeen() throws Exception {
        IListParser<AdItem> parser = new UniqueAdItemListParser(new HashSet<>(Arrays.asList(12L)), itemParser());

        List<AdItem> first = parser.parseList(new JSONArray(LIST));
        List<AdItem> second = parser.parseList(new JSONArray(LIST));

        assertEquals(1, first.size());
        assertEquals(11, first.get(0).getId());
        assertTrue(second.isEmpty());
    }

    @Test
    public void searchListKeepsItsExtendOfferWhenSavedAsExtra() throws Exception {
        SearchExtendInfo extend = new ExtendItemParser(false).parseItem(new JSONObject(
                "{\"title\": \"More in Lagos\", \"count\": 40, \"url\": \"http://api/next\", \"need_confirm\": true}"));
        List<IListItem> items = new ArrayList<>(new ListParser<AdItem>(itemParser(), itemParser())
                .parseList(new JSONArray(LIST)));
        items.add(extend);

        List<JSONObject> saved = new ListParser<IListItem>(
                new SearchItemsParser(itemParser(), new ExtendItemParser(true)),
                new SearchItemsParser(itemParser(), new ExtendItemParser(true)))
                .saveList(items, new ArrayList<>());
        List<IListItem> restored = new ListParser<IListItem>(
                new SearchItemsParser(itemParser(), new ExtendItemParser(false)),
                new SearchItemsParser(itemParser(), new ExtendItemParser(false)))
                .parseList(saved);

        assertEquals(3, restored.size());
        assertTrue(restored.get(0) instanceof AdItem);
        SearchExtendInfo restoredExtend = (SearchExtendInfo) restored.get(2);
        assertEquals("http://api/next", restoredExtend.getExtendUrl());
        assertEquals(40, restoredExtend.getExtendAdsCount());
        assertTrue(restoredExtend.isConfirmNeededToExtend());

        // a page state saved without the extra leaves the offer out
        List<JSONObject> plain = new ListParser<IListItem>(
                new SearchItemsParser(itemParser(), new ExtendItemParser(false)),
                new SearchItemsParser(itemParser(), new ExtendItemParser(false)))
                .saveList(items, new ArrayList<>());
        assertEquals(2, plain.size());
    }

    @Test
    public void advertIsParsedWithAttributesIconAttributesAndValuation() throws Exception {
        JSONObject json = new JSONObject("{\"id\": 7, \"title\": \"Flat\", \"price\": \"500\","
                + " \"img_url\": \"http://img/flat.jpg\","
                + " \"attributes\": [[\"Area\", 120, \"int\", \"sqm\"], [\"Skills\", \"none\", \"str\"], [\"Empty\", \"\", \"str\"],"
                + "                  [\"Address\", {\"address\": \"1 Main St\", \"latitude\": 6.5, \"longitude\": 3.3}, \"geo\"],"
                + "                  {\"attr_name\": \"Colour\", \"data_type\": \"str\"}],"
                + " \"icon_attributes\": [{\"name\": \"rooms\", \"value\": \"3\"}, {\"name\": \"no value\"}],"
                + " \"price_valuation\": {\"label\": \"Fair price\", \"value\": \"400 - 600\", \"url\": \"jiji://content/x\"},"
                + " \"badge\": {\"slug\": \"gold\", \"label\": \"Gold\"}}");
        AdParser parser = new AdParser("N ");

        Ad ad = parser.parse(json);

        assertEquals("Flat", ad.getTitle());
        assertEquals("N 500", ad.getPriceText());
        assertEquals("http://img/flat.jpg", ad.getImages().getJSONObject(0).getString("url"));
        List<AdAttribute> attributes = ad.getAttributes();
        assertEquals(3, attributes.size());
        assertEquals("120 sqm", attributes.get(0).getValue());
        assertFalse(attributes.get(0).isDisplayedSeparately());
        assertTrue(attributes.get(1).isDisplayedSeparately());
        assertEquals("1 Main St", attributes.get(2).getValue());
        assertEquals(1, ad.getIconAttributes().size());
        assertEquals("rooms", ad.getIconAttributes().get(0).getName());
        assertEquals("400 - 600", ad.getPriceValuation().getValue());
        assertEquals("gold", ad.getBadge().getSlug());

        Ad again = parser.parse(parser.toJSON(ad));
        assertEquals(3, again.getAttributes().size());
        assertEquals("3", again.getIconAttributes().get(0).getValue());
        assertEquals("jiji://content/x", again.getPriceValuation().getUrl());
    }
}
