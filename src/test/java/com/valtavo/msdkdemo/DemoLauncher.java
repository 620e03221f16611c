/*
 * Runs the demo game through one full session and announces each step on standard output. The
 * steps are the first activity started, the privacy screen with its 同意 button when that comes
 * first, login as demo/123456, and skipping the bind dialog if it appears. After that come the
 * role login, the floating ball and a printed message. It ends by listing every script the game
 * was sent and every request the server logged.
 */
package com.valtavo.msdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.ui.PrivacyPolicyActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start command (README): runs the demo game under Robolectric against the stand-in server and prints what
 * shows and what the game received. Not part of the test suite (surefire runs *Test classes only).
 */
public class DemoLauncher extends SdkTestBase {

    @Test
    public void run() {
        SERVER.addAccount("demo", "123456");
        SERVER.setNeedIdentity(false);
        startGame();
        say("game started: " + game.getClass().getName() + " in " + RuntimeEnvironment.getApplication().getClass().getName());
        // The first activity the application started after the game came up.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("activity shown: " + next.getComponent().getClassName());
        // The policy screen is built from the very intent that started it, and every TextView
        // reading 同意 is clicked.
        if (PrivacyPolicyActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
            for (TextView view : views(policy.getWindow().getDecorView(), TextView.class)) {
                if ("同意".contentEquals(view.getText())) {
                    say("player taps 同意");
                    view.performClick();
                }
            }
            Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            say("activity shown: " + (splash == null ? "none" : splash.getComponent().getClassName()));
            // Advancing the main looper's clock by 7 seconds runs whatever the screen after the
            // policy has scheduled within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        }
        say("game asks for login (SdkManager.sdkLogin), player logs in as demo/123456");
        Dialog login = submitLogin("demo", "123456");
        say("dialog shown: " + login.getClass().getSimpleName());
        // After login, either the bind dialog shows or ParamUtil reports that the session has
        // started, and both outcomes are accepted here.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() instanceof XiPuBindPhoneDialog || ParamUtil.isStart();
            }
        });
        if (latestDialog() instanceof XiPuBindPhoneDialog) {
            say("dialog shown: XiPuBindPhoneDialog, player taps 跳过");
            clickText(latestDialog(), "跳过");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ParamUtil.isStart();
            }
        });
        // Role data as a JSON string: server id and name, role id, name and level, VIP level and
        // remainder.
        SdkManager.sdkLoginRole("{\"serverid\":\"1\",\"servername\":\"一区\",\"roleid\":\"7\",\"rolename\":\"勇者\","
                + "\"rolelevel\":\"10\",\"viplevel\":\"1\",\"remainder\":\"100\"}");
        SdkManager.showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // More than one view under the content counts as the ball having been added.
        say("floating ball shown: " + (views(game.findViewById(android.R.id.content), View.class).size() > 1));
        SdkManager.print("欢迎来到游戏");
        shadowOf(Looper.getMainLooper()).idle();
        say("toast: " + toast());
        say("the game received through evalString:");
        for (String script : scripts()) {
            say("  " + script);
        }
        say("stand-in server saw:");
        for (String line : SERVER.getLog()) {
            say("  " + line);
        }
    }

    private static void say(String line) {
        System.out.println("[demo] " + line);
    }
}
