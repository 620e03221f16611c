/*
 * Checks the SDK's start-up path on the game activity: config and policy loading, the policy and
 * permission screens, one-time device activation, agreeing to or refusing the policy, the splash
 * timer and game toasts. The helpers at the end read Robolectric's queue of started activities,
 * and every read empties it. So a test takes all the intents it needs in one call and searches
 * that list.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.ui.PrivacyPolicyActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends SdkTestBase {

    @Test
    public void firstStartLoadsConfigAndOpensPolicyAndPermissions() {
        startGame();
        // Loading is asynchronous, so the checks wait until the policy model has arrived.
        waitFor(() -> ParamUtil.getPolicyModel() != null);
        assertEquals("10001", ParamUtil.getAppID());
        // One drain of the queue serves both checks below.
        List<String> started = started();
        assertTrue(started.contains(PrivacyPolicyActivity.class.getName()));
        assertTrue(started.contains(PermissionsActivity.class.getName()));
        SdkManager.postException(4, "TypeError", "x is undefined", "at game.js:1"); // job 24: no throw
    }

    @Test
    public void deviceIsActivatedOnlyOnce() {
        startGame();
        // The server counts activations by the kid parameter, so this value from the common params
        // names the device.
        final String kid = ParamUtil.getCommonParams(game).get("kid");
        waitFor(() -> (boolean) SPUtil.getInstance().get(XiPuConfigInfo.SP_ISACTIVATE, false)); // answer handled
        assertEquals(1, SERVER.activationCount(kid));
        controller.pause().stop().destroy();
        // Clearing the config model makes the second startGame load config again as on a fresh
        // start. The SP_ISACTIVATE flag stored by the first start is what must stop a second
        // activation.
        ParamUtil.setConfigModel(null);
        startGame();
        // A repeated activation would be an asynchronous request, so the half-second wait gives it
        // time to reach the server before the count.
        settle();
        assertEquals(1, SERVER.activationCount(kid));
    }

    @Test
    public void agreeingToThePolicyIsRecordedAndOpensTheSplash() {
        Activity policy = openPolicy();
        shownText(policy.getWindow().getDecorView(), "同意").performClick();
        // Agreeing clears the show-policy flag, so later starts skip the policy page.
        assertFalse(SPUtil.isShowPolicy(policy));
        assertTrue(policy.isFinishing());
        // openPolicy already drained the queue, so the first entry is what the agree click
        // started.
        assertEquals(WelcomeActivity.class.getName(), started().get(0));
    }

    @Test
    public void refusingThePolicyEndsTheApp() {
        final Activity policy = openPolicy();
        assertTrue(ExitTest.exitRequested(() -> shownText(policy.getWindow().getDecorView(), "不同意").performClick()));
        assertTrue(policy.isFinishing());
        // Refusing leaves the flag set, so the policy would show again on the next start.
        assertTrue(SPUtil.isShowPolicy(policy));
    }

    @Test
    public void splashShowsForTheGameSevenSeconds() {
        SPUtil.setShowPolicy(RuntimeEnvironment.getApplication(), false); // agreed on an earlier start
        startGame();
        List<Intent> intents = startedIntents();
        // The flag was cleared before startGame, so the policy page is absent from the started
        // activities.
        assertFalse(names(intents).contains(PrivacyPolicyActivity.class.getName()));
        long shown = SystemClock.uptimeMillis(); // setup()'s layout passes move the clock a little
        // The splash intent comes from the list drained above, since a second drain would find the
        // queue empty.
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, find(intents, WelcomeActivity.class)).setup().get();
        // This idles to exactly 6999 ms after shown. For example, if setup moved the clock 20 ms,
        // it idles 6979 ms. The one millisecond below then reaches 7000 and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 6999 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameToastIsShown() {
        startGame();
        SdkManager.print("金币+100");
        assertEquals("金币+100", toast());
    }

    private Activity openPolicy() {
        startGame();
        waitFor(() -> ParamUtil.getPolicyModel() != null);
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, startedIntent(PrivacyPolicyActivity.class)).setup().get();
    }

    // ---- helpers shared by this task's test classes ----

    /** Activities started since the last call (the queue is drained). */
    static List<Intent> startedIntents() {
        // Robolectric records each startActivity call. getNextStartedActivity removes the oldest
        // and gives null once none are left, which ends the loop.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> list = new ArrayList<>();
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            list.add(i);
        }
        return list;
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            // Implicit intents, such as an ACTION_VIEW link, have no component, so their action
            // stands in for the name.
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    static List<String> started() {
        return names(startedIntents());
    }

    static Intent find(List<Intent> intents, Class<?> type) {
        // With no match, indexOf gives -1 and get throws IndexOutOfBoundsException, failing the
        // test here. With duplicates, the first one started is taken.
        return intents.get(names(intents).indexOf(type.getName()));
    }

    static Intent startedIntent(Class<?> type) {
        // This drains the queue, so every other intent started so far is dropped.
        return find(startedIntents(), type);
    }

    /** The shown text view with exactly this text, or null. */
    static TextView shownText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // contentEquals accepts any CharSequence, including styled text. isShown skips views
            // that are hidden themselves or under a hidden parent. The first match in the order
            // views gives wins.
            if (text.contentEquals(view.getText()) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Lets requests that would be in flight reach the server. */
    static void settle() {
        // It uses wall-clock time rather than looper time, because HTTP requests run on their own
        // threads and need real time to arrive.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
