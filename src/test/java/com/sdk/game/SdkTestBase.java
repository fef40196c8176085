package com.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.AppManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.sdk.event.SDKEventReceiver;
import com.sdk.game.sdk.floater.FloatButtonUtil;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.open.response.LoginResponse;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.DynamicResource;
import com.sdk.pay.Store;
import com.sdk.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

/**
 * Runs the SDK as a game does, against the stand-in server, and resets the SDK's singletons,
 * which outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final ModuleManager sdk = ModuleManager.getInstance();
    /** Each event the game heard: its code, then its arguments. */
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();
    protected StubServer server;
    protected Activity game;
    private final SDKEventReceiver recorder = new SDKEventReceiver() {
        @Override
        public void onEvent(int event, Object... args) {
            Object[] entry = new Object[args.length + 1];
            entry[0] = event;
            System.arraycopy(args, 0, entry, 1, args.length);
            events.add(entry);
        }
    };

    protected boolean webPayment() {
        return false;
    }

    @Before
    public void startSdk() throws Exception {
        reset();
        server = StubServer.start(webPayment());
        sdk.registeSDKEventReceiver(recorder);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopSdk() throws Exception {
        sdk.unregisterSDKEventReceiver(recorder);
        server.stop();
        reset();
    }

    private void reset() throws Exception {
        ModuleManager.setInitialized(0);
        sdk.setParentActivity(null);
        sdk.uninitializedLoginProcessing();
        sdk.paymentUIFinished();
        sdk.setRegion(null, "");
        ((AtomicBoolean) field(sdk, "mLoginUIShowing").get(sdk)).set(false);
        field(sdk, "mPayManager").set(sdk, null);
        ToolManager tool = ToolManager.getInstance();
        field(tool, "mUserModel").set(tool, null);
        field(tool, "googleAdid").set(tool, null);
        tool.setInitModel(null);
        field(AppManager.getInstance(), "mTime").set(AppManager.getInstance(), 0);
        field(AppManager.getInstance(), "mFailures").set(AppManager.getInstance(), 0);
        ((List<?>) field(EventPublisher.instance(), "mReceivers").get(EventPublisher.instance())).clear();
        FloatButtonUtil.destroyFloat();
        AccountActivity.tempUser = null;
        Store.clear();
    }

    protected static Field field(Object target, String name) throws NoSuchFieldException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until condition gives a value other than null or false (10 s at most). */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }

    /** The requests to the server still running; then handles the answers of those ended. */
    protected static int requests() throws Exception {
        Field client = HttpHelper.class.getDeclaredField("sClient");
        client.setAccessible(true);
        int running = ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        shadowOf(Looper.getMainLooper()).idle();
        return running;
    }

    /** The first event heard with this code, null when none. */
    private Object[] first(int code) {
        for (Object[] entry : events) {
            if ((Integer) entry[0] == code) {
                return entry;
            }
        }
        return null;
    }

    /** The first event heard with this code, waiting for it. */
    protected Object[] event(final int code) throws Exception {
        return waitFor(() -> first(code));
    }

    protected boolean heard(int code) {
        return first(code) != null;
    }

    protected void initialize() throws Exception {
        sdk.initialize(game);
        event(1);
    }

    /** The next activity started, skipping the notification permission request. */
    protected static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() != null ? intent : next();
    }

    /** The controller of the next activity started, built; it must be of that class. */
    protected static <T extends Activity> ActivityController<T> startedController(Class<T> type) throws Exception {
        Intent intent = waitFor(SdkTestBase::next);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Builds the next activity started, which must be of that class. */
    protected static <T extends Activity> T started(Class<T> type) throws Exception {
        return startedController(type).get();
    }

    /** The first view under root (root included) that matches, null when none. */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of this id name under root, null when none is shown. */
    protected static View shown(View root, String id) {
        return find(root, view -> view.getId() == DynamicResource.id(view.getContext(), id) && view.isShown());
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Waits until the view is shown, then clicks it. */
    protected static void click(final View root, final String id) throws Exception {
        waitFor(() -> shown(root, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(final View root, String id, String text) throws Exception {
        ((TextView) waitFor(() -> shown(root, id))).setText(text);
    }

    protected static String text(final View root, String id) throws Exception {
        return ((TextView) waitFor(() -> shown(root, id))).getText().toString();
    }

    protected static Dialog latestDialog() throws Exception {
        return waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    /** Answers the sign-in stand-in's dialog with this provider account. */
    protected static void signIn(String account) throws Exception {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((TextView) waitFor(() -> find(root(dialog), view -> view instanceof EditText))).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the account screen by the game's call; the one opened before counts as closed. */
    protected View open(Consumer<Activity> call) throws Exception {
        events.clear();
        sdk.loginUIFinished();
        call.accept(game);
        return root(started(AccountActivity.class));
    }

    protected static String token(Object[] login) {
        return ((LoginResponse) login[3]).getToken();
    }

    /** The first-run login of the game: the automatic guest, its bind page, "continue game". */
    protected Object[] loginAsGuest() throws Exception {
        initialize();
        sdk.login(game);
        AccountActivity account = started(AccountActivity.class);
        click(root(account), "btnContinue");
        return event(10004);
    }
}
