package ng.jiji.analytics.utms;

import static org.junit.Assert.assertEquals;

import java.util.EnumMap;
import java.util.Map;

import ng.jiji.app.receivers.InstallReferrerParams;

import org.junit.Test;

public class UTMParserTest {

    @Test
    public void installReferrerGivesItsUTMs() {
        // the Play install referrer arrives URL-encoded; non-UTM pairs and empty values are left out
        String referrer = "utm_source%3Dgoogle-play%26utm_medium%3Dorganic%26utm_term%3D%26uid%3D42";

        Map<UTM, String> utms = UTMParser.parseUTMs(new InstallReferrerParams(referrer).toMap());

        Map<UTM, String> expected = new EnumMap<>(UTM.class);
        expected.put(UTM.SOURCE, "google-play");
        expected.put(UTM.MEDIUM, "organic");
        assertEquals(expected, utms);
    }

    @Test
    public void prefixedKeyWinsOverBareOne() {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        params.put("utm_campaign", "sale");
        params.put("campaign", "other");
        params.put("content", "7");

        Map<UTM, String> utms = UTMParser.parseUTMs(params);

        assertEquals("sale", utms.get(UTM.CAMPAIGN));
        assertEquals("7", utms.get(UTM.CONTENT));
        assertEquals(2, utms.size());
    }
}
