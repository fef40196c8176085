/*
 * Robolectric tests of account flows driven through the SDK's public calls: a guest binding to a
 * new account or to each sign-in provider, the history list of accounts and roles, removal gated
 * by an agreement box and undone later, and tokens kept while binding against a local HTTP server.
 * The open override keeps the last screen in screen, so history and removal can work on the page a
 * history row tap brings up.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.model.AccountListModel;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;
import com.sdk.game.sdk.ui.CancellationAgreementActivity;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.AppUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

public class AccountTest extends SdkTestBase {

    /** The account screen last opened. */
    private View screen;

    /**
     * Every open in this class passes here, so screen holds the account screen last opened,
     * including the one history opens.
     */
    @Override
    protected View open(Consumer<Activity> call) throws Exception {
        return screen = super.open(call);
    }

    private static UserModel user() {
        return ToolManager.getInstance().getUserInfoModel();
    }

    /**
     * Logs in again through the guest and continue buttons, then reads event 10004, the code each
     * login in these tests ends with.
     */
    private void guestLogin() throws Exception {
        View page = open(sdk::login);
        click(page, "btnGuest");
        click(page, "btnContinue");
        event(10004);
    }

    /** The game reports a role; waits until the server has it. */
    private void role(int type, String name) throws Exception {
        // The name serves as both role id and role name, so the wait below can find this role by
        // role_name among the server's reports.
        ExtraDataParameters role = new ExtraDataParameters();
        role.setDataType(type);
        role.setRoleId(name);
        role.setRoleName(name);
        role.setServerId("1");
        role.setServerName("S1");
        role.setRoleLevel("9");
        sdk.submitExtraData(game, role);
        waitFor(() -> server.getReports().stream().anyMatch(r -> name.equals(r.get("role_name"))));
    }

    /** The history list with the account rows of this device. */
    private ListView history() throws Exception {
        open(sdk::showHistoryAccount);
        return (ListView) waitFor(() -> shown(root(latestDialog()), "lvAccounts"));
    }

    /** The removal page, from the login page of the history's first account. */
    private Activity removal() throws Exception {
        // Row 0 is the account row, with the roles after it as the history test shows; tapping it
        // fills the login page on screen, whose tvDelete opens the removal page.
        history().performItemClick(null, 0, 0);
        click(screen, "tvDelete");
        return started(CancellationAgreementActivity.class);
    }

    @Test
    public void guestBindsToNewAccount() throws Exception {
        // The guest's token is kept to show that binding leaves it in place.
        String token = token(loginAsGuest());
        View page = open(sdk::guestBind);
        assertNull(shown(page, "tvChangeAccount"));
        click(page, "btnBindAccount");
        type(page, "etAccount", "bob");
        type(page, "etPassword", "pw");
        click(page, "btnBind");
        event(22);
        assertEquals("bob", user().getAccount());
        assertFalse(user().isGuest());
        assertEquals(token, user().getToken());
    }

    @Test
    public void guestLeavesBindingThenBindsToEachProvider() throws Exception {
        loginAsGuest();
        // Leaving the bind page with btnContinue reports event 24.
        click(open(sdk::guestBind), "btnContinue");
        event(24);
        // The name given to signIn becomes the bound account; logging out and in as guest again
        // gives the next round a guest to bind, and the token is read afresh for it.
        for (String way : new String[] {"Google", "Facebook", "Apple"}) {
            String token = user().getToken();
            click(open(sdk::guestBind), "btn" + way);
            signIn(way);
            event(22);
            assertEquals(way, user().getAccount());
            assertEquals(token, user().getToken());
            sdk.logout(game, false, false);
            guestLogin();
        }
    }

    @Test
    public void historyShowsRolesAndOpensLoginPageWithAccount() throws Exception {
        loginAsGuest();
        String guest = user().getAccount();
        role(1, "Ann");
        role(2, "Bo");
        ListView list = history();
        // Three rows: the guest account first, then one per reported role in the order they were
        // sent.
        assertEquals(3, list.getCount());
        assertEquals(guest, ((AccountListModel) list.getItemAtPosition(0)).getAccount());
        assertEquals("Ann", ((AccountListModel) list.getItemAtPosition(1)).getRole().getRole_name());
        assertEquals("Bo", ((AccountListModel) list.getItemAtPosition(2)).getRole().getRole_name());
        list.performItemClick(null, 0, 0);
        assertEquals(guest, text(screen, "etAccount"));
        history();
        click(root(latestDialog()), "tvClose");
        event(33);
    }

    @Test
    public void removalDeletesWithAgreementAndOffersUndelete() throws Exception {
        loginAsGuest();
        String guest = user().getAccount();
        Activity page = removal();
        // Lets pending requests settle, so the zero count after the unchecked tap shows that tap
        // sent nothing.
        waitFor(() -> requests() == 0);
        click(root(page), "btnDelete");
        assertEquals(0, requests());
        assertTrue(sdk.isLogined());
        assertEquals("Please agree to the terms first", ShadowToast.getTextOfLatestToast());
        ((CheckBox) shown(root(page), "cbAgree")).setChecked(true);
        click(root(page), "btnDelete");
        assertEquals(false, event(12)[1]);
        assertFalse(sdk.isLogined());
        // A new guest login brings back the same account, now flagged deleted, and the next
        // removal page offers btnUndelete instead of btnDelete.
        guestLogin();
        assertEquals(guest, user().getAccount());
        assertTrue(user().isDeleted());
        page = removal();
        assertNull(shown(root(page), "btnDelete"));
        click(root(page), "btnUndelete");
        waitFor(page::isFinishing);
        assertFalse(user().isDeleted());
    }

    @Test
    public void bindKeepsBoundTokenAndVerifyWithoutTokenKeepsStoredOne() throws Exception {
        // Storing "first" as false sets up a later run; after btnGuest the guest's token is read
        // from AccountActivity.tempUser once waitFor gets it.
        initialize();
        AppUtil.setItem(game, "first", false);
        View page = open(sdk::login);
        click(page, "btnGuest");
        String guest = waitFor(() -> AccountActivity.tempUser).getToken();
        // From here a server that answers verify without a token, the rest with another token.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", x -> {
            // Paths ending in verify get a body without a token field; all other paths get token
            // "other", so a token taken from either answer would show in the login event.
            String token = x.getRequestURI().getPath().endsWith("verify") ? "" : ",\"token\":\"other\"";
            byte[] answer = ("{\"code\":0,\"msg\":[],\"body\":{\"account\":\"neo\"" + token + "}}").getBytes();
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        fake.start();
        // server_url is changed by reflection so later SDK requests reach the fake server.
        Object config = ToolManager.getInstance().getConfigModel();
        field(config, "server_url").set(config, "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        click(page, "btnBindAccount");
        type(page, "etAccount", "neo");
        type(page, "etPassword", "pw");
        click(page, "btnBind");
        // The bind answer carried token "other", yet the login event still has the guest's token.
        assertEquals(guest, token(event(10004)));
        // Continuing from the login dialog meets the verify answer, which has no token; the stored
        // guest token is still the one reported.
        open(sdk::login);
        click(root(latestDialog()), "btnContinue");
        assertEquals(guest, token(event(10004)));
        fake.stop(0);
    }
}
