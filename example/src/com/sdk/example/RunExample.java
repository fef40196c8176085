/*
 * Drives the example end to end in one JVM. A server is started, GameActivity is built and
 * resumed, and the intent it fires is replayed to build AccountActivity. The visible texts of that
 * activity's content page are then printed. Each wait polls with the main looper idled, because
 * HttpHelper posts its results there. The server is stopped in finally, whether the waits succeed
 * or time out.
 */
package com.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.DynamicResource;
import com.sdk.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in server and runs the example game under Robolectric, the Android host here:
 * the game initializes the SDK, hears event 1 and logs in; the account screen it opens is shown.
 * Run it with the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(false);
        try {
            // setup() runs create, start and resume, so initialize has been called by the time it
            // returns.
            final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent intent = waitFor(new Callable<Intent>() {
                @Override
                public Intent call() {
                    // Returns null until the game starts an activity; the first non-null intent
                    // ends the wait.
                    return shadowOf(game).getNextStartedActivity();
                }
            });
            // Robolectric does not launch a started activity by itself, so the captured intent is
            // used to build AccountActivity here.
            final AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
            ViewGroup page = waitFor(new Callable<ViewGroup>() {
                @Override
                public ViewGroup call() {
                    ViewGroup content = account.findViewById(DynamicResource.id(account, "flContent"));
                    // A page counts as shown once flContent has at least one child; until then
                    // null keeps the wait going.
                    return content != null && content.getChildCount() > 0 ? content : null;
                }
            });
            StringBuilder texts = new StringBuilder();
            collectTexts(page, texts);
            System.out.println("AccountActivity shows:" + texts);
        } finally {
            server.stop();
        }
    }

    /**
     * Appends " [text]" for each visible, non-empty TextView in depth-first order, and a hidden
     * view hides its whole subtree; for example, two visible labels give " [A] [B]".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // Polls every 50 ms for up to 10 s, about 200 tries. Idling the main looper first runs
        // pending posted callbacks, so the condition can see their results.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the example did not get there in 10 s");
    }
}
