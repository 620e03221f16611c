/*
 * Base for every test here. It runs under Robolectric, shares one server across tests, and resets
 * the SDK's static ParamUtil models and the server before each test so nothing carries over.
 * Helpers start MainActivity, poll conditions while idling the main looper, and find dialogs,
 * toasts, evaluated game scripts and views by type or text. Interaction means clicking views found
 * under a dialog's decor view, then idling the looper so posted work runs.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SdkServer;

/** Starts the stand-in server before the SDK reads its URLs, and drives the demo game like a player. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server serves every test in the JVM; resetState clears its data before each
     * test.
     */
    protected static final SdkServer SERVER = SdkServer.start();
    /**
     * Set by startGame; it stays null when a test never starts the game, and stopGame allows for
     * that.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    @Before
    public void resetState() {
        SERVER.reset();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // ParamUtil's models are static and survive between tests in the same JVM, so each one is
        // cleared here.
        ParamUtil.setUserModel(null);
        ParamUtil.setConfigModel(null);
        ParamUtil.setPolicyModel(null);
        ParamUtil.setAnnouncementModel(null);
        ParamUtil.setMarqueeModel(null);
        ParamUtil.setMenuModelList(null);
        ParamUtil.setNeedIdentity(null);
        ParamUtil.setNeedBind(null);
        ParamUtil.setIdentityStatus(null);
        ParamUtil.setShowIdentity(null);
    }

    @After
    public void stopGame() throws InterruptedException {
        // Lets answers still on their way arrive in this test, not in the next one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            // Runs the activity's remaining lifecycle so its teardown happens before the next
            // test.
            controller.pause().stop().destroy();
        }
        // Shuts down the SDK's thread manager so its work does not run into the next test.
        XiPuThreadManager.getInstance().onDestroy();
    }

    /** Launches MainActivity and waits for the app config. */
    protected MainActivity startGame() {
        // setup runs create, start and resume; the config answer arrives asynchronously
        // afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ParamUtil.getConfigModel() != null;
            }
        });
        return game;
    }

    protected static void waitFor(Callable<Boolean> condition) {
        // Gives up after 10 seconds, failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Work posted to the main thread runs only when the looper is idled, so answers
                // delivered to the UI land here between polls.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // One last idle, so work posted by the step that made the condition true has also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        // Idles first so that a dialog whose show() was posted is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        // Only the latest toast is read, so a check must come before another toast replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static List<String> scripts() {
        // Scripts the SDK evaluated through the Cocos bridge; tests read them in order with
        // get(0).
        return Cocos2dxJavascriptJavaBridge.getEvaluated();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order search: a view is listed before its children, so get(0) is the outermost or
        // earliest-placed match.
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        return views(dialog.getWindow().getDecorView(), type);
    }

    /** Clicks the visible text view showing exactly this text. */
    protected static void clickText(Dialog dialog, String text) {
        for (TextView view : views(dialog, TextView.class)) {
            // contentEquals compares any CharSequence, including styled text, and isShown skips
            // hidden views; only the first visible exact match is clicked.
            if (text.contentEquals(view.getText()) && view.isShown()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match fails the test and names the missing text.
        throw new AssertionError("no text " + text);
    }

    /** Opens the login dialog from the game and submits the account. */
    protected Dialog submitLogin(String username, String password) {
        SdkManager.sdkLogin();
        // Showing the login dialog depends on latestDialog's looper idle; nothing waits for it.
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof XiPuLoginDialog);
        List<EditAndImgLayout> fields = views(dialog, EditAndImgLayout.class);
        fields.get(0).setEditText(username);
        fields.get(1).setEditText(password);
        // The looper is not idled after the click, so callers wait for the answer themselves.
        views(dialog, ElevationButton.class).get(0).performClick();
        return dialog;
    }
}
