/*
 * Robolectric tests of the assistor button the SDK adds to the game activity's content view: its
 * appearance after login, placement by type, hiding, destroying and moving to another activity,
 * its menu actions, the exit prompt raised by uninitialize, and forum settings handed to the
 * plug-in.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.model.InitResultModel;
import com.sdk.game.sdk.ui.FloaterActivity;
import com.sdk.game.sdk.ui.RechargeHelperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloaterTest extends SdkTestBase {

    /**
     * The activity's content frame, where the button sits as child 0.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Keeps the first element of each recorded event, its code, in recording order.
     */
    private List<Object> codes() {
        List<Object> codes = new ArrayList<>();
        events.forEach(e -> codes.add(e[0]));
        return codes;
    }

    /** Taps the button on the game, then the action of that index. */
    private void tap(int action) throws Exception {
        waitFor(() -> sdk.isAssistorVisible());
        content(game).getChildAt(0).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(action);
        waitFor(() -> true);
    }

    @Test
    public void loginShowsTheButtonOnTheGame() throws Exception {
        loginAsGuest();
        assertTrue(waitFor(() -> sdk.isAssistorVisible()));
        assertEquals(1, content(game).getChildCount());
    }

    @Test
    public void showAssistorPlacesShowsHidesAndMovesTheButton() throws Exception {
        loginAsGuest();
        ViewGroup content = content(game);
        for (int type : new int[]{0, 1, 2, 3, 4, 5, 9}) {
            sdk.showAssistor(type);
            View button = waitFor(() -> content.getChildAt(0));
            waitFor(() -> button.getWidth() > 0);
            // Types 0 to 5 name a place; any type above 5, here 9, falls back to place 1.
            int place = type > 5 ? 1 : type;
            float freeX = content.getWidth() - button.getWidth(), freeY = content.getHeight() - button.getHeight();
            assertTrue(freeX > 0 && freeY > 0);
            // place / 3 is integer division, so places 0 to 2 sit at the left edge and 3 to 5 at
            // the right, while place % 3 picks top, middle or bottom. Type 4: x = freeX * 1, y =
            // freeY * 1 / 2, the right edge halfway down; type 9 becomes place 1, the left edge
            // halfway down.
            assertEquals(type + "x", freeX * (place / 3), button.getX(), 0.5f);
            assertEquals(type + "y", freeY * (place % 3) / 2, button.getY(), 0.5f);
        }
        assertTrue(sdk.isAssistorVisible());
        sdk.hideAssistor();
        assertFalse(sdk.isAssistorVisible());
        sdk.showAssistor();
        assertTrue(sdk.isAssistorVisible());
        sdk.destroyAssistor(game);
        assertFalse(sdk.isAssistorVisible());
        assertEquals(0, content.getChildCount());
        // After createAssistor on another activity, showAssistor puts the button there and leaves
        // the game's content empty.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.createAssistor(other);
        sdk.showAssistor();
        assertEquals(1, content(other).getChildCount());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void buttonActionsOpenCustomerServiceAndRechargeHelpOrHide() throws Exception {
        loginAsGuest();
        InitResultModel init = ToolManager.getInstance().getInitModel();
        // Action 0 opens customer service with the init answer's customer URL and hides the
        // button, which is why it is shown again before the next tap; action 1 opens recharge
        // help; action 2 removes the button.
        tap(0);
        FloaterActivity customer = started(FloaterActivity.class);
        assertEquals("Customer service", text(root(customer), "tvTitle"));
        assertEquals(init.getCustomerUrl(), customer.getIntent().getStringExtra("url"));
        assertFalse(sdk.isAssistorVisible());
        sdk.showAssistor();
        tap(1);
        RechargeHelperActivity help = started(RechargeHelperActivity.class);
        assertEquals(init.getRecUrl(), help.getIntent().getStringExtra("url"));
        sdk.showAssistor();
        tap(2);
        assertEquals(0, content(game).getChildCount());
    }

    @Test
    public void uninitializeAsksBeforeExit() throws Exception {
        sdk.uninitialize(game);
        assertEquals(Arrays.asList(3, 15), codes());
        initialize();
        events.clear();
        sdk.showAssistor(0);
        sdk.uninitialize(game);
        click(root(latestDialog()), "btnContinue");
        sdk.uninitialize(game);
        latestDialog().onBackPressed();
        sdk.uninitialize(game);
        click(root(latestDialog()), "btnExit");
        sdk.showAssistor(0);
        // Read in call order: showAssistor before login gives 7, continue and back in the exit
        // dialog give 16 each, btnExit gives 15, and showAssistor after that exit gives 3, the
        // not-initialized code also seen in PayTest.
        assertEquals(Arrays.asList(7, 16, 16, 15, 3), codes());
        initialize();
    }

    @Test
    public void showForumHandsTheNaverSettingsToThePlugIn() throws Exception {
        // Without initialize, showForum shows no toast; once initialized it toasts the lounge and
        // logs lounge and client id under tag Plug.
        sdk.showForum(game);
        assertNull(ShadowToast.getTextOfLatestToast());
        initialize();
        sdk.showForum(game);
        assertEquals("Forum lounge example_lounge", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Plug").get(0).msg.endsWith("example_lounge with client example_client_id"));
    }
}
