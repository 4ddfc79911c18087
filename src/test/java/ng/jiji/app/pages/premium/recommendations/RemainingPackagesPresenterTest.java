package ng.jiji.app.pages.premium.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemainingPackagesPresenterTest {

    /** Records what the presenter shows and opens. */
    private static class View implements RemainingPackagesPresenter.IView {
        List<RemainingPackageInfo> remainings;
        boolean hidden;
        CharSequence price;
        CharSequence savings;
        CharSequence details;
        boolean detailsHigh;
        PremiumServiceItem opened;

        @Override public void updateCheckedPackagesWithBalance(CharSequence formattedMoney, Set<RemainingPackageInfo> checked) { }
        @Override public void showAvailableBonusBalance(CharSequence bonusBalance, boolean enabled) { }
        @Override public void showDiscountDetails(CharSequence formatted, boolean show) { details = formatted; detailsHigh = show; }
        @Override public void showPackageBuyAction(PremiumServiceItem item, String noun, CharSequence formatted, CharSequence discount) {
            price = formatted;
            savings = discount;
        }
        @Override public void showRemainingBalance(List<RemainingPackageInfo> infoPackages) { remainings = infoPackages; hidden = false; }
        @Override public void hideUserBalanceInfo() { hidden = true; }
        @Override public void openBuy(PremiumServiceItem item) { opened = item; }
    }

    private View view;
    private RemainingPackagesPresenter presenter;

    private static PremiumServiceItem item(long price, String paymentUrl, String remainings) throws Exception {
        return PremiumParser.parsePremiumServiceItem(new JSONObject(
                "{\"id\": \"top-7\", \"main_type\": \"top\", \"title\": \"TOP 7 days\", \"price\": " + price
                        + ", \"price_text\": \"N " + price + "\", \"payment_url\": \"" + paymentUrl + "\""
                        + (remainings == null ? "" : ", \"remainings\": " + remainings) + "}"));
    }

    @Before
    public void setUp() {
        view = new View();
        presenter = new RemainingPackagesPresenter(RuntimeEnvironment.getApplication(), view, "N");
    }

    @Test
    public void checkedBalanceAndBonusLowerThePriceAndGoIntoThePayment() throws Exception {
        PremiumServiceItem top = item(1000, "/api/v1/pay/top-7",
                "{\"cashback\": 200, \"packages\": [{\"id\": 11, \"name\": \"Boost\", \"money\": 300}, {\"id\": 12, \"name\": \"VIP\", \"money\": 500}]}");
        presenter.setCurrentPackage(top);
        assertEquals(2, view.remainings.size());
        assertNull(view.savings);
        assertEquals("N 1000", view.price.toString());

        presenter.onRemainingPackageChecked(top.getRemainings().get(0), true);
        assertEquals("N 300 OFF!", view.savings);
        assertTrue(view.price.toString().endsWith("N 700"));
        presenter.onUseBonusBalanceToggle(true);
        assertEquals("N 500 OFF!", view.savings);

        presenter.buyPackage(top);
        assertEquals("/api/v1/pay/top-7?v2=true&use_cashback=200&use_packages=11", view.opened.getPaymentUrl());
        // the package itself keeps its payment URL
        assertEquals("/api/v1/pay/top-7", top.getPaymentUrl());
    }

    @Test
    public void aBalanceAbovePriceMakesThePackageFree() throws Exception {
        PremiumServiceItem top = item(400, "/pay?id=1",
                "{\"packages\": [{\"id\": 11, \"name\": \"Boost\", \"money\": 300}, {\"id\": 12, \"name\": \"VIP\", \"money\": 500}]}");
        presenter.setCurrentPackage(top);
        presenter.onUseRemainingBalanceToggle(true);
        assertEquals("N 400 OFF!", view.savings);
        assertTrue(view.detailsHigh);
        assertTrue(view.details.toString().contains("400"));

        presenter.onUseRemainingBalanceToggle(false);
        assertNull(view.savings);
        assertNull(view.details);
        presenter.buyPackage(top);
        assertSame(top, view.opened);
    }

    @Test
    public void onlyTheShownPackageGetsTheBalanceAndOneWithoutPaymentOpensNothing() throws Exception {
        PremiumServiceItem shown = item(1000, "/pay?id=1", "{\"cashback\": 200}");
        PremiumServiceItem other = item(2000, "/pay?id=2", "{\"cashback\": 200}");
        presenter.setCurrentPackage(shown);
        presenter.onUseBonusBalanceToggle(true);

        presenter.buyPackage(other);
        assertEquals("/pay?id=2", view.opened.getPaymentUrl());
        presenter.buyPackage(shown);
        assertEquals("/pay?id=1&v2=true&use_cashback=200", view.opened.getPaymentUrl());

        view.opened = null;
        PremiumServiceItem unpaid = PremiumParser.parsePremiumServiceItem(new JSONObject("{\"id\": \"x\", \"price\": 10}"));
        presenter.buyPackage(unpaid);
        assertNull(view.opened);

        presenter.setCurrentPackage(item(100, "/pay", null));
        assertTrue(view.hidden);
        assertFalse(view.savings != null);
    }
}
