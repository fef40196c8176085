/*
 * Robolectric tests of the pay call: its checks on the caller, a buy with no purchase in the
 * store, the choice between store and web payment, store purchases verified, reported and
 * consumed, and a cached purchase verified when the login screen closes. Store.give seeds a
 * purchase, Store.held at 0 shows it was used, and server reports show each recharge.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.open.parameters.PaymentParameters;
import com.sdk.game.sdk.open.response.PaymentResponse;
import com.sdk.game.sdk.ui.FloaterActivity;
import com.sdk.game.sdk.ui.SelectActivity;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.sdk.ui.pay.PayActivity;
import com.sdk.pay.PayManager.PayManagerType;
import com.sdk.pay.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class PayTest extends SdkTestBase {
    /**
     * The running method's name decides webPayment, so only webPaymentOffersStoreOrWeb runs with
     * web payment on.
     */
    @Rule
    public final TestName name = new TestName();

    @Override
    protected boolean webPayment() {
        return name.getMethodName().startsWith("web");
    }

    /**
     * role holds role id, role name, server id and server name in that order; any further element
     * is not read.
     */
    private void pay(String product, String... role) {
        PaymentParameters p = new PaymentParameters();
        p.setProductId(product);
        p.setRoleId(role[0]);
        p.setRoleName(role[1]);
        p.setServerId(role[2]);
        p.setServerName(role[3]);
        sdk.pay(game, p);
    }

    private void pay(String product) {
        pay(product, "r1", "Hero", "s1", "Asia");
    }

    /** The recharge report of the order, waiting for it. */
    private Map<String, String> recharge(String sn) throws Exception {
        return waitFor(() -> server.getReports().stream()
                .filter(r -> "recharge".equals(r.get("event")) && sn.equals(r.get("order_sn"))).findFirst().orElse(null));
    }

    @Test
    public void payChecksItsCaller() throws Exception {
        // The checks come in order: not initialized gives event 3, not logged in event 7, then
        // field errors event 10, with the message as third element.
        pay("gem_60");
        assertEquals("The SDK is not initialized", event(3)[2]);
        initialize();
        pay("gem_60");
        assertEquals("Please log in first", event(7)[2]);
        loginAsGuest();
        String[] errors = {"roleId error", "roleName error", "serverId error", "serverName error",
                "please call SDK.setRegion first"};
        for (int i = 0; i < errors.length; i++) {
            // Each round blanks one entry. At i = 4 only the unread fifth entry is blanked, so all
            // four fields pass and the region check fails, as setRegion has not been called yet.
            String[] role = {"r1", "Hero", "s1", "Asia", ""};
            role[i] = "";
            events.clear();
            pay("gem_60", role);
            assertEquals(errors[i], event(10)[2]);
        }
        assertNull(next());
    }

    @Test
    public void unpaidBuyFailsAndFreesThePayment() throws Exception {
        loginAsGuest();
        SDK.setRegion(game, "TW");
        pay("gem_60");
        // The second call while the first is running reports no failure.
        pay("gem_60");
        assertFalse(heard(10));
        PayActivity activity = started(PayActivity.class);
        assertNull(next());
        Object[] failed = event(10);
        // With nothing seeded the buy fails naming the product, yet an order with an SN number was
        // made; the next pay starts a PayActivity again.
        assertEquals("no payment for gem_60", failed[2]);
        assertTrue(((PaymentResponse) failed[1]).getOrderSn().startsWith("SN"));
        assertTrue(activity.isFinishing());
        pay("gem_60");
        started(PayActivity.class);
    }

    @Test
    public void webPaymentOffersStoreOrWeb() throws Exception {
        loginAsGuest();
        SDK.setRegion(game, "TW");
        pay("gem_300");
        click(root(started(SelectActivity.class)), "btnWebPay");
        Uri url = Uri.parse(started(FloaterActivity.class).getIntent().getStringExtra("url"));
        // The web page URL is the init answer's m_url with token, product and role fields as
        // query.
        assertTrue(url.toString().startsWith(ToolManager.getInstance().getInitModel().getM_url() + "?"));
        assertEquals(ToolManager.getInstance().getUserInfoModel().getToken(), url.getQueryParameter("token"));
        assertEquals("gem_300", url.getQueryParameter("product_id"));
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals("s1", url.getQueryParameter("server_id"));
        pay("gem_300");
        ActivityController<SelectActivity> select = startedController(SelectActivity.class);
        assertFalse(heard(10));
        select.get().onBackPressed();
        select.pause().stop().destroy();
        assertEquals("Payment cancelled", event(10)[2]);
        pay("gem_300");
        click(root(started(SelectActivity.class)), "btnStorePay");
        started(PayActivity.class);
    }

    @Test
    public void storePurchasesAreVerifiedReportedAndConsumed() throws Exception {
        loginAsGuest();
        SDK.setRegion(game, "TW");
        String[] products = {"gem_60", "gem_300", "gem_980"};
        String[] amounts = {"0.99", "4.99", "14.99"};
        for (int i = 0; i < 3; i++) {
            events.clear();
            // values()[i] takes the first three store types in declaration order, each seeded with
            // its own product.
            Store.give(PayManagerType.values()[i], products[i], "proof" + i, null, "store" + i);
            pay(products[i]);
            started(PayActivity.class);
            PaymentResponse paid = (PaymentResponse) event(9)[1];
            // The purchase was consumed; the report gives USD and the product's price, e.g.
            // gem_300 at 4.99.
            assertEquals(0, Store.held());
            Map<String, String> report = recharge(paid.getOrderSn());
            assertEquals("USD", report.get("currency"));
            assertEquals(amounts[i], report.get("amount"));
            assertEquals(products[i], report.get("product_id"));
        }
    }

    @Test
    public void cachedPurchaseIsVerifiedWhenTheLoginScreenCloses() throws Exception {
        initialize();
        sdk.login(game);
        ActivityController<AccountActivity> login = startedController(AccountActivity.class);
        click(root(login.get()), "btnContinue");
        event(10004);
        SDK.setRegion(game, "TW");
        pay("gem_980");
        started(PayActivity.class);
        // The buy fails with nothing seeded; its order SN is then put on a cached Google purchase.
        String sn = ((PaymentResponse) event(10)[1]).getOrderSn();
        Store.give(PayManagerType.Google, "gem_980", "receipt", sn, null);
        // Closing the kept login screen leads to verifying that purchase: the store empties and
        // the order reports 14.99.
        login.pause().stop().destroy();
        waitFor(() -> Store.held() == 0);
        assertEquals("14.99", recharge(sn).get("amount"));
    }
}
