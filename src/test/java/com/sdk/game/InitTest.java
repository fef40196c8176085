/*
 * Robolectric tests of SDK initialization: a first run logging in as guest, how results reach each
 * registered receiver, a retry after a network failure, an error answer that leaves the SDK
 * uninitialized, and whether a refused notification permission is asked again. Event 1 follows a
 * successful init here and event 2 a failed one, with the failure's detail as second element.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.event.SDKEventReceiver;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.ConfigModel;
import com.sdk.game.sdk.open.response.LoginResponse;
import com.sdk.game.sdk.permissions.PermissionsDispatcherHelper;
import com.sdk.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitTest extends SdkTestBase {

    @Test
    public void firstRunLogsInAsGuest() throws Exception {
        Object[] login = loginAsGuest();
        assertEquals(false, login[1]);
        assertTrue(((LoginResponse) login[3]).getToken().length() > 0);
        assertTrue(sdk.isLogined());
    }

    @Test
    public void initializeTellsEachReceiver() throws Exception {
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        // A null activity and a finishing one each fail with event 2 and detail 1.
        sdk.initialize(null);
        sdk.initialize(closing);
        assertEquals(Arrays.asList(2, 1, 2, 1), Arrays.asList(events.get(0)[0], events.get(0)[1], events.get(1)[0], events.get(1)[1]));
        List<Integer> heard = new ArrayList<>();
        SDKEventReceiver receiver = new SDKEventReceiver() {
            @Override
            public void onEvent(int event, Object... args) {
                heard.add(event);
            }
        };
        // One receiver registered twice hears one success twice; after one unregister the other
        // registration still hears the immediate success, and the second unregister removes it.
        sdk.registeSDKEventReceiver(receiver);
        sdk.registeSDKEventReceiver(receiver);
        initialize();
        assertEquals(Arrays.asList(1, 1), heard);
        sdk.unregisterSDKEventReceiver(receiver);
        // Already initialized: "init success" again at once, with no request.
        sdk.initialize(game);
        assertEquals(Arrays.asList(1, 1, 1), heard);
        sdk.unregisterSDKEventReceiver(receiver);
    }

    @Test
    public void initRetriesAfterNetworkError() throws Exception {
        server.stop();
        sdk.initialize(game);
        // The first try fails on the stopped server; this waits until no request is running.
        waitFor(() -> requests() == 0); // failed: its retry waits a second
        server = StubServer.start(false);
        waitFor(() -> {
            // Each poll moves the main looper's clock one second, so the delayed retry can run
            // against the restarted stub.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return heard(1);
        });
        // The failed try raised no event 2.
        assertFalse(heard(2));
    }

    @Test
    public void initErrorAnswerFails() throws Exception {
        ToolManager tool = ToolManager.getInstance();
        ConfigModel config = tool.getConfigModel();
        // Same app id, with "none/" appended to the server URL, a path for which init gets 404.
        String json = "{\"app_id\":1001,\"server_url\":\"" + tool.getConfigModel().getServerUrl() + "none/\"}";
        tool.setConfigModel(new Gson().fromJson(json, ConfigModel.class));
        sdk.initialize(game);
        assertEquals(404, event(2)[1]);
        assertFalse(ModuleManager.isInitialized());
        // A later initialize tries again.
        tool.setConfigModel(config);
        sdk.initialize(game);
        event(1);
    }

    @Test
    public void notificationRefusalIsKept() throws Exception {
        String[] asked = asked(game).requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked));
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // Refused under request code 1, the permission is asked again on the next activity with
        // REQUEST_NOTIFICATION; refused under that code, the following activity gets no request.
        sdk.onRequestPermissionsResult(game, 1, asked, refused);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(PermissionsDispatcherHelper.REQUEST_NOTIFICATION, asked(next).requestCode);
        sdk.onRequestPermissionsResult(next, PermissionsDispatcherHelper.REQUEST_NOTIFICATION, asked, refused);
        assertNull(asked(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    /** A full initialize on activity, and the permission request it made there. */
    private PermissionsRequest asked(Activity activity) throws Exception {
        // Resetting the initialized flag makes initialize run in full rather than report success
        // at once, and clearing events lets event(1) find this run's success.
        ModuleManager.setInitialized(0);
        events.clear();
        sdk.initialize(activity);
        event(1);
        return shadowOf(activity).getLastRequestedPermission();
    }
}
