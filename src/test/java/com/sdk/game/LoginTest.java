/*
 * Robolectric tests of the login screens on a later run: automatic login of a stored user after a
 * countdown, stopping that countdown, the account screen opened before initialize, switching
 * accounts, wrong passwords and the five-try lockout kept by AppManager, sign-in through each
 * provider and as guest, and the page's links and language switch. register stores the account ann
 * with password pw1 for the tests that need a stored user.
 */
package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;

import com.sdk.game.helper.AppManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.account.AccountPresenter;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.ui.CancellationAgreementActivity;
import com.sdk.game.sdk.ui.ChangeAccountDialog;
import com.sdk.game.sdk.ui.FloaterActivity;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class LoginTest extends SdkTestBase {

    /** A later run (not the first): the account screen the game's call opens. */
    @Override
    protected View open(Consumer<Activity> call) throws Exception {
        // The first open initializes the SDK and stores "first" as false, so each screen opens as
        // on a later run.
        if (!ModuleManager.isInitialized()) {
            initialize();
            AppUtil.setItem(game, "first", false);
        }
        return super.open(call);
    }

    /** Registers ann on the login page; gives the token. */
    private String register() throws Exception {
        View page = open(sdk::login);
        type(page, "etAccount", "ann");
        type(page, "etPassword", "pw1");
        click(page, "btnRegister");
        return token(event(10004));
    }

    private static View dialog() throws Exception {
        return root(latestDialog());
    }

    @Test
    public void storedUserLogsInAfterCountdown() throws Exception {
        String token = register();
        // From opening the screen to the login event at least 3000 ms pass, while the dialog names
        // the stored account.
        long start = System.currentTimeMillis();
        open(sdk::login);
        assertTrue(latestDialog() instanceof ChangeAccountDialog);
        assertEquals("ann", text(dialog(), "tvAccount"));
        Object[] login = event(10004);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(false, login[1]);
        assertEquals(token, token(login));
    }

    @Test
    public void changeAccountInCountdownStopsItAndShowsLoginPage() throws Exception {
        register();
        long start = System.currentTimeMillis();
        View page = open(sdk::login);
        // The dialog's context wraps the account activity, whose presenter is then reached by
        // reflection.
        Activity account = (Activity) ((ContextWrapper) latestDialog().getContext()).getBaseContext();
        click(dialog(), "btnChangeAccount");
        assertNotNull(shown(page, "btnLogin"));
        // Waiting past 5.5 s, well beyond the 3 s countdown, shows that no login followed the
        // change.
        waitFor(() -> System.currentTimeMillis() - start > 5500);
        assertFalse(heard(10004));
        // Checked again on the same screen, the countdown runs anew.
        assertTrue(((AccountPresenter) field(account, "mPresenter").get(account)).checkAutoLogin());
        event(10004);
    }

    @Test
    public void accountScreenBeforeInitClosesUntouched() throws Exception {
        // Opened before initialize, the account screen finishes at once and "first" is never
        // written, so the default true comes back.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(account.isFinishing());
        assertEquals(true, AppUtil.getItem(account, "first", true));
    }

    @Test
    public void switchAccountContinuesOrChanges() throws Exception {
        String token = register();
        open(sdk::switchAccount);
        // Continue gives event 10006 with true and keeps the stored token; change account instead
        // shows the login page.
        click(dialog(), "btnContinue");
        assertEquals(true, event(10006)[1]);
        assertEquals(token, ToolManager.getInstance().getUserInfoModel().getToken());
        View page = open(sdk::switchAccount);
        click(dialog(), "btnChangeAccount");
        assertNotNull(shown(page, "btnLogin"));
    }

    @Test
    public void wrongPasswordToastsThenRightOneLogsIn() throws Exception {
        String token = register();
        sdk.logout(game, false, false);
        View page = open(sdk::login);
        type(page, "etAccount", "ann");
        type(page, "etPassword", "bad");
        click(page, "btnLogin");
        // A wrong password clears the field and toasts the error.
        waitFor(() -> text(page, "etPassword").isEmpty());
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        type(page, "etPassword", "pw1");
        click(page, "btnLogin");
        assertEquals(token, token(event(10004)));
    }

    @Test
    public void fifthWrongPasswordLocksOutWithoutRequests() throws Exception {
        register();
        sdk.logout(game, false, false);
        View page = open(sdk::login);
        type(page, "etAccount", "ann");
        for (int i = 0; i < 5; i++) {
            type(page, "etPassword", "bad");
            click(page, "btnLogin");
            // The fifth try may start the lockout instead, so the wait also ends once AppManager's
            // time is above zero.
            waitFor(() -> text(page, "etPassword").isEmpty() || AppManager.getInstance().getTime() > 0);
        }
        // 05:00 is the lockout's 300 seconds written as mm:ss.
        String left = "Too many wrong passwords. Try again in 05:00.";
        assertEquals(left, shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        // During the lockout the right password sends no request and logs nobody in; the toast
        // repeats the lockout text.
        waitFor(() -> requests() == 0);
        type(page, "etPassword", "pw1");
        click(page, "btnLogin");
        assertEquals(0, requests());
        assertFalse(heard(10004));
        assertEquals(left, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockoutLastsFiveMinutesThenCountsAfresh() throws Exception {
        AppManager lock = AppManager.getInstance();
        List<Integer> heard = new ArrayList<>();
        // start records the time as given and update records it negated, keeping both kinds apart
        // in one list.
        lock.setAppManagerCountdownLister(new AppManager.AppManagerCountdownLister() {
            public void start(int time) {
                heard.add(time);
            }

            public void update(int time) {
                heard.add(-time);
            }
        });
        // Four errors leave the time at 0; the fifth starts a 300-second lockout.
        for (int i = 0; i < 4; i++) {
            lock.pwdErrorCountDown();
        }
        assertEquals(0, lock.getTime());
        lock.pwdErrorCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds, 300 − 61 = 239, shown as 03:59, and the list opens with start(300)
        // then update(299).
        assertEquals(239, lock.getTime());
        assertEquals("03:59", lock.displayTime());
        assertEquals(Arrays.asList(300, -299), heard.subList(0, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals(0, lock.getTime());
        // 301 entries: one start and 300 updates.
        assertEquals(301, heard.size());
        // The error count started over, so a single error no longer locks.
        lock.pwdErrorCountDown();
        assertEquals(0, lock.getTime());
    }

    @Test
    public void signInsAndGuestLogIn() throws Exception {
        String[] ways = {"Google", "Facebook", "Apple", "Naver"};
        // Expected login type per provider, in the order of ways; the name given to signIn becomes
        // the account.
        int[] types = {7, 5, 6, 8};
        for (int i = 0; i < 4; i++) {
            click(open(sdk::login), "btn" + ways[i]);
            signIn("u" + i);
            event(10004);
            UserModel user = ToolManager.getInstance().getUserInfoModel();
            assertEquals("u" + i, user.getAccount());
            assertEquals(types[i], user.getLoginType());
            sdk.logout(game, false, false);
        }
        View page = open(sdk::login);
        click(page, "btnGuest");
        click(page, "btnContinue");
        event(10004);
        assertTrue(ToolManager.getInstance().getUserInfoModel().isGuest());
    }

    /**
     * Taps the link and returns the url extra of the activity it started.
     */
    private String opened(View page, String link, Class<? extends Activity> type) throws Exception {
        click(page, link);
        return started(type).getIntent().getStringExtra("url");
    }

    @Test
    public void linksOpenTheirPagesAndLanguageChangesTexts() throws Exception {
        View page = open(sdk::login);
        assertTrue(opened(page, "tvProtocol", FloaterActivity.class).endsWith("/page/protocol"));
        assertTrue(opened(page, "tvTerms", FloaterActivity.class).endsWith("/page/term"));
        assertTrue(opened(page, "tvForget", FloaterActivity.class).endsWith("/page/customer"));
        assertTrue(opened(page, "tvDelete", CancellationAgreementActivity.class).endsWith("/page/account_removal"));
        String login = text(page, "btnLogin");
        click(page, "tvLanguage");
        assertNotEquals(login, text(page, "btnLogin"));
    }
}
