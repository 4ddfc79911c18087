package ng.jiji.agent.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AgentEntitiesTest {

    @Test
    public void companyReadsWhatTheServerSent() throws Exception {
        Company company = CompanyParser.parseCompany(new JSONObject(
                "{\"id\":12,\"user_id\":40,\"name\":\"Alpha\",\"phone\":\"0801\",\"email\":\"\",\"discount\":10}"));
        assertEquals(12, company.getRealId());
        assertEquals("Alpha\n0801", company.info());
        assertTrue(company.canSudoSu());
        assertTrue(company.canResendSMS());
        assertFalse(company.canActivateTrial());
        assertTrue(company.hasDiscount());
        assertFalse(company.hasDiscountInfo());
        assertEquals("-10%", company.getDiscountPercentText());
        assertNull(company.getGiveDiscountLeftText());
        assertTrue(company.getGiveDiscountOptions().isEmpty());

        CompanyParser.parseExtraCompanyData(company, new JSONObject(
                "{\"is_activated\":true,\"trials\":{\"info\":\"1 trial left\",\"top_url\":\"/crm/trial/top\"},"
                        + "\"give_discount\":{\"title\":\"2 left\",\"options\":[{\"url\":\"/d/1\",\"percent\":20,"
                        + "\"name\":\"Gold\",\"category\":\"cars\"}]}}"));
        assertFalse(company.canResendSMS());
        assertTrue(company.canActivateTrial());
        assertTrue(company.canActivateTrialTop());
        assertFalse(company.canActivateTrialBoost());
        assertEquals("1 trial left", company.trialsInfo());
        assertEquals("2 left", company.getGiveDiscountLeftText());
        GiveDiscountPackageInfo option = company.getGiveDiscountOptions().get(0);
        assertEquals(20, option.getPercent());
        assertEquals("cars", option.getCategoryTitle());
        assertEquals("Alpha", company.name());

        assertNull(CompanyParser.parseCompany(new JSONObject("{\"name\":\"No id\"}")));
    }

    @Test
    public void companyStateSurvivesItsTextForm() throws Exception {
        Company company = new Company(0);
        company.updateWithJSON(JSON.obj("name", "Beta", "region", "Lagos"));
        company.setNewImageUrl("file:///sdcard/logo.jpg");
        Company restored = new Company(new JSONObject(company.toString()), 0);
        assertEquals("Beta\nLagos", restored.info());
        assertEquals("file:///sdcard/logo.jpg", restored.imageUrl());
        assertEquals(0, restored.getRealId());
    }

    @Test
    public void advertImagesAndPricesAreRead() throws Exception {
        AgentAd ad = new AgentAd(new JSONObject(
                "{\"images\":[{\"url\":\"http://img/1\"},\"http://img/2\",{}],\"price_type\":2}"), 1);
        assertEquals(Arrays.asList("http://img/1", "http://img/2"), ad.imageUrls());
        assertNull(ad.getPrice());
        assertNull(ad.getDateCreated());
        assertEquals(2, ad.getPriceType());
    }

    @Test
    public void companyInfoListsItsParts() throws Exception {
        CompanyInfo info = new CompanyInfo(new JSONObject(
                "{\"id\":3,\"name\":\"Gamma\",\"visits\":[{\"comment\":\"ok\"},1]}"));
        List<JSONObject> visits = info.getVisits();
        assertEquals(1, visits.size());
        assertTrue(info.getEvents().isEmpty());
        assertEquals("Gamma", info.title());

        CompanyVisitInfo visitInfo = new CompanyVisitInfo(JSON.obj("discount", 5,
                "discount_info", JSON.obj("title", "Spring", "packages", new JSONArray("[\"Gold\"]"))));
        assertTrue(visitInfo.hasDiscount() && visitInfo.hasDiscountInfo());
        assertEquals(1, visitInfo.getDiscountPackages().length());
        assertFalse(new CompanyVisitInfo(null).hasDiscount());
    }
}
