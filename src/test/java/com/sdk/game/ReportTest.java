/*
 * Checks that the SDK's game-facing calls produce analytics events and report requests. Analytics
 * events are read from the Robolectric logs under three tags, and report requests from the
 * parameters the stub server recorded. Each test starts from SdkTestBase's fresh SDK and server.
 * The tests cover install and launch reporting, validation of submitted role data, the event each
 * data type logs, roles shown in the account history, login and register reports, location and
 * active state lookups, and cancellation of reports when the game exits.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.listener.LocationLister;
import com.sdk.game.sdk.listener.UserActiveStateLister;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.DynamicResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ReportTest extends SdkTestBase {
    /**
     * Each expected analytics event must be counted separately under every one of these log tags.
     */
    private static final String[] TAGS = {"FirebaseAnalytics", "AppsFlyerLib", "AppEventsLogger"};

    /**
     * A line counts only when its message is exactly the event or the event followed by " {". A
     * line for "login_role" therefore never counts as "login".
     */
    private static long logged(String tag, String event) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(event) || l.msg.startsWith(event + " {")).count();
    }

    /**
     * getReports returns a copy, so this can be polled inside waitFor while the server is still
     * adding reports.
     */
    private List<Map<String, String>> reports(String event) {
        return server.getReports().stream().filter(r -> r.get("event").equals(event)).collect(Collectors.toList());
    }

    /**
     * Role name and server stay fixed; only the data type, role id, level and online time vary
     * between calls.
     */
    private void submit(int type, String roleId, String level, long online) {
        ExtraDataParameters p = new ExtraDataParameters();
        p.setDataType(type);
        p.setRoleId(roleId);
        p.setRoleName("Ann");
        p.setServerId("s1");
        p.setServerName("S1");
        p.setRoleLevel(level);
        p.setOnlineTime(online);
        sdk.submitExtraData(game, p);
    }

    @Test
    public void installIsReportedOnce() throws Exception {
        initialize();
        sdk.uninitialize(game);
        click(root(latestDialog()), "btnExit");
        event(15);
        assertFalse(ModuleManager.isInitializingOrInitialized());
        events.clear();
        initialize();
        // ShadowLog is not cleared between the two initializations. A count of 1 means the second
        // initialization logged neither event.
        for (String tag : TAGS) {
            assertEquals(1, logged(tag, "own_install"));
            assertEquals(1, logged(tag, "launch"));
        }
        Map<String, String> install = waitFor(() -> reports("install").stream().findFirst().orElse(null));
        assertEquals("1001", install.get("app_id"));
        assertEquals(ToolManager.getInstance().getDeviceId(), install.get("device_id"));
        // Checked after the install report arrived: the second initialization sent no further
        // install report.
        assertEquals(1, reports("install").size());
    }

    @Test
    public void submitExtraDataChecks() throws Exception {
        submit(1, "r1", "1", 0);
        initialize();
        submit(1, "r1", "1", 0);
        loginAsGuest();
        submit(0, "r1", "1", 0);
        submit(12, "r1", "1", 0);
        submit(1, "", "1", 0);
        submit(1, "r1", "", 0);
        // Codes 1 and 10004 come from initialize and loginAsGuest. The calls run in order, so 3
        // matches the submit before initialize and 7 the one before login. The four 18s match type
        // 0, type 12, the empty role id and the empty level.
        assertEquals("3 7 18 18 18 18", events.stream().filter(e -> (Integer) e[0] != 1 && (Integer) e[0] != 10004)
                .map(e -> "" + e[0]).collect(Collectors.joining(" ")));
        assertEquals(Arrays.asList("datatype error", "datatype error", "roleId error", "roleLevel error"),
                events.stream().filter(e -> (Integer) e[0] == 18).map(e -> e[1]).collect(Collectors.toList()));
    }

    @Test
    public void eachDataTypeLogsItsEvents() throws Exception {
        loginAsGuest();
        for (int round = 0; round < 2; round++) {
            for (int type = 1; type <= 11; type++) {
                // Online time is 600 in the first round and 659 in the second. Both count as
                // game_time_600 below.
                submit(type, "r1", "25", 600 + 59 * round);
            }
        }
        submit(4, "r2", "26", 120);
        submit(3, "r2", "26", 120);
        submit(11, "r2", "26", 120);
        // join_gangs and finish_guide are expected once and the others twice, so a repeat in round
        // two adds only the latter. The three r2 submits after the rounds add to no count;
        // level_26 and game_time_120 stay 0.
        String counts = "create_role=2 login_role=2 level_25=2 first_purchase=2 purchase_rr=2 join_gangs=1 finish_guide=1"
                + " click_store=2 add_friends=2 accept_friends=2 game_time_600=2 level_26=0 game_time_120=0";
        for (String tag : TAGS) {
            for (String count : counts.split(" ")) {
                String[] c = count.split("=");
                // The message names the tag and event, so a failure shows which pair is off.
                assertEquals(tag + " " + c[0], Long.parseLong(c[1]), logged(tag, c[0]));
            }
        }
    }

    @Test
    public void rolesReachTheHistory() throws Exception {
        loginAsGuest();
        submit(1, "r1", "3", 0);
        submit(2, "r1", "3", 0);
        waitFor(() -> reports("create_role").size() + reports("login_role").size() == 2);
        for (String event : new String[]{"create_role", "login_role"}) {
            // containsAll lets a report carry more parameters than these; only the listed ones
            // must match.
            assertTrue(reports(event).get(0).entrySet().containsAll(Map.of("server_id", "s1", "server_name", "S1", "role_id", "r1",
                    "role_name", "Ann", "level", "3", "token", ToolManager.getInstance().getUserInfoModel().getToken()).entrySet()));
        }
        sdk.loginUIFinished(); // the finished account screen is destroyed
        sdk.showHistoryAccount(game);
        started(AccountActivity.class);
        // Waits until tvAccount is shown in the latest dialog, then returns that dialog's root
        // view.
        View list = waitFor(() -> shown(root(latestDialog()), "tvAccount") == null ? null : root(latestDialog()));
        assertEquals(ToolManager.getInstance().getUserInfoModel().getAccount(), text(list, "tvAccount"));
        // The stub server stores the role from the create_role and login_role reports under the
        // user. It returns the role in the history, so the history screen shows it.
        assertEquals("S1 Ann", text(list, "tvServer") + " " + text(list, "tvRole"));
        assertTrue(text(list, "tvLevel").contains("3"));
    }

    @Test
    public void loginAndRegisterAreReported() throws Exception {
        loginAsGuest();
        String guest = ToolManager.getInstance().getUserInfoModel().getAccount();
        sdk.logout(game, false, false);
        sdk.loginUIFinished(); // the finished account screen is destroyed
        sdk.login(game);
        View page = root(started(AccountActivity.class));
        type(page, "etAccount", "bob");
        type(page, "etPassword", "secret");
        click(page, "btnRegister");
        waitFor(() -> reports("login").size() == 2);
        // Order matters: the guest's login, with type 4, comes first, then bob's, with type 2,
        // from the register button.
        assertEquals(guest + ":4 bob:2", reports("login").stream().map(r -> r.get("account") + ":" + r.get("login_type"))
                .collect(Collectors.joining(" ")));
        for (String tag : TAGS) {
            assertEquals(2, logged(tag, "login"));
            assertEquals(1, logged(tag, "register"));
        }
        List<Map<String, String>> register = reports("register");
        // There is a single register report and it is the guest's, with reg_type 1. Bob's sign-up
        // therefore sends only a login report.
        assertEquals(guest + ":4:1", register.get(0).get("account") + ":" + register.get(0).get("reg_type") + ":" + register.size());
    }

    @Test
    public void locationAndActiveStateComeFromTheServer() throws Exception {
        // Without initialization the lookup fails with code 999, stored as a string by
        // Listener.onFail. After initialization and before login it fails with 998.
        assertEquals("999", active());
        initialize();
        assertEquals("998", active());
        loginAsGuest();
        assertEquals("true", active());
        Listener location = new Listener();
        ModuleManager.getLocation(game, location);
        // The stub answers with the caller's remote address, which is the loopback address here.
        assertEquals("127.0.0.1", ((Map<?, ?>) waitFor(() -> location.result)).get("ip"));
        String url = ToolManager.getInstance().getConfigModel().getServerUrl() + "user/delete";
        FormBody body = new FormBody.Builder().add("token", ToolManager.getInstance().getUserInfoModel().getToken()).build();
        // The stub marks the token's user as deleted, so is_active then answers 0. The call runs
        // synchronously and is closed right away.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().close();
        assertEquals("false", active());
    }

    @Test
    public void exitCancelsReportsInFlight() throws Exception {
        loginAsGuest();
        // Lets the login's own requests finish, so that only the create_role report is pending
        // when the server stops.
        waitFor(() -> requests() == 0);
        server.stop();
        // With the server stopped, this report can only fail.
        submit(1, "r1", "3", 0);
        sdk.uninitialize(game);
        // Exit before the looper runs: the failing create_role report is cancelled, its callback not called.
        ShadowDialog.getLatestDialog().findViewById(DynamicResource.id(game, "btnExit")).performClick();
        // Waits until the cancelled call has left the dispatcher and the main looper has run.
        waitFor(() -> requests() == 0);
        event(15);
        // An empty log under this tag is the test's check that the cancelled report's callback did
        // not run.
        assertEquals(0, ShadowLog.getLogsForTag("ReportManager").size());
    }

    private Object active() throws Exception {
        Listener listener = new Listener();
        sdk.getUserActiveState(game, listener);
        return waitFor(() -> listener.result);
    }

    /**
     * Serves as both listener types. Whichever callback fires sets result, and waitFor polls it
     * until it is non-null. A failure is stored as its code in text and a success as "true" or
     * "false".
     */
    private static class Listener implements LocationLister, UserActiveStateLister {
        Object result;

        public void onSuccess(Map<String, Object> location) {
            result = location;
        }

        public void onSuccess(boolean isActive) {
            result = "" + isActive;
        }

        public void onFail(int code, String msg) {
            result = "" + code;
        }
    }
}
