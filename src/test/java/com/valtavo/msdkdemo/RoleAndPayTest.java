/*
 * Tests what the game reports after login: role creation, role login and role upgrade requests
 * with their parameters, pay through BrowserActivity with its result scripts, and logout. Static
 * helpers log a fresh account in up to or past the bind-phone dialog, pick out started activities,
 * drive the pay page's web view and read the server's request log. They take the test instance
 * where they need its startGame or submitLogin.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Jobs 14 (role reports), 15 (pay), 16 (logout); also holds the logged-in helpers of tC's test classes. */
public class RoleAndPayTest extends SdkTestBase {

    /** Starts the game and logs a new account in up to the bind-phone dialog (the login answer is stored). */
    static void loginToBindPhone(SdkTestBase test, String user) {
        SERVER.addAccount(user, "pw123456");
        SERVER.setNeedIdentity(false);
        test.startGame();
        test.submitLogin(user, "pw123456");
        // Leaves the bind-phone dialog open, so a caller can act on it before skipping.
        waitFor(() -> latestDialog() instanceof XiPuBindPhoneDialog);
    }

    static void skipBindPhone() {
        clickText(latestDialog(), "跳过");
        // This script is the sign that the whole login chain has finished.
        waitFor(() -> scripts().contains("cc[\"SdkProxy\"].nativeSdkLoginSuccess()"));
    }

    static void login(SdkTestBase test, String user) {
        loginToBindPhone(test, user);
        skipBindPhone();
    }

    /** Waits for the next started activity of this class, dropping others (permissions, policy). */
    static Intent nextStarted(Activity from, Class<?> type) {
        // A one-slot array lets the lambda hand out the matching intent, since captured locals
        // must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call pops one intent off the queue, so intents of other classes are dropped for
            // good while searching.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void dropStarted(Activity from) {
        // Drains the queue of started intents, so later lookups see only new ones.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what the start opened (permissions, policy)
        }
    }

    static BaseWebView webOf(Activity page) {
        // The first BaseWebView in depth-first order under the page's decor view.
        return views(page.getWindow().getDecorView(), BaseWebView.class).get(0);
    }

    /** The page asks for this URL, as a tapped link does. */
    static void go(BaseWebView web, String url) {
        // Calls the client's URL override directly, as a tapped link would, then idles the looper
        // so the work it posted runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String httpGet(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(SERVER.getServerUrl() + pathAndQuery).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    static boolean has(String logLine, String param) {
        // Wrapping the query in ampersands makes the match exact. For "/v1/a?x=1&yy=2" it checks
        // "&x=1&yy=2&", which contains "&x=1&" but not "&y=2&". With no '?', indexOf gives -1 and
        // the whole line is used.
        return ("&" + logLine.substring(logLine.indexOf('?') + 1) + "&").contains("&" + param + "&");
    }

    private static String role(int level) {
        return "{\"serverid\":\"7\",\"servername\":\"七区\",\"roleid\":\"r9\",\"rolename\":\"勇者\",\"rolelevel\":\""
                + level + "\",\"viplevel\":\"2\",\"remainder\":\"50\"}";
    }

    private static List<String> roleLines() {
        // Keeps only role request lines, in logged order; matches() needs the whole line to fit
        // the pattern.
        return SERVER.getLog().stream().filter(l -> l.matches("/v1/user/(create_role|role_login|role_upgrade)\\?.*"))
                .collect(Collectors.toList());
    }

    @Test
    public void roleReportsReachTheServerInOrder() {
        login(this, "roler");
        SdkManager.sdkCreateRole(role(1));
        SdkManager.sdkLoginRole(role(2));
        SdkManager.skdUpgradeRole(role(3));
        // Levels 1, 2 and 3 tie each line to its call; the wait lasts until all three requests
        // have reached the server.
        waitFor(() -> roleLines().size() == 3);
        String[] paths = {"create_role", "role_login", "role_upgrade"};
        for (int i = 0; i < 3; i++) {
            String line = roleLines().get(i);
            assertTrue(line, line.startsWith("/v1/user/" + paths[i] + "?"));
            // Each line must carry the current access token and every field of role(i + 1).
            for (String p : new String[]{"accesstoken=" + ParamUtil.getAccessToken(), "serverid=7", "servername=七区",
                    "roleid=r9", "rolename=勇者", "rolelevel=" + (i + 1), "viplevel=2", "remainder=50"}) {
                assertTrue(line + " lacks " + p, has(line, p));
            }
        }
    }

    /** Orders, opens the pay page and ends it as given; returns what the game got. */
    private String payAndEnd(boolean paid, Consumer<BrowserActivity> end) {
        // Cleared so that scripts().get(0) is this payment's answer.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        SdkManager.sdkPay(6, role(5), "60元宝");
        Intent intent = nextStarted(game, BrowserActivity.class);
        String orderId = SERVER.lastOrderId();
        // The pay page URL carries the id of the order the server just created.
        assertEquals(SERVER.getServerUrl() + "page/pay?order_id=" + orderId, intent.getStringExtra("url"));
        if (paid) {
            // Marked paid before the page opens, so the order is already paid when the page ends.
            SERVER.markPaid(orderId);
        }
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        end.accept(page);
        assertTrue(page.isFinishing());
        // The result script arrives asynchronously after the page closes, so it is awaited.
        waitFor(() -> !scripts().isEmpty());
        return scripts().get(0);
    }

    @Test
    public void payTellsTheGameSuccessOnlyForAPaidOrder() {
        login(this, "payer");
        Consumer<BrowserActivity> confirm = p -> go(webOf(p), "kwsdk://close_window_pay_confirm");
        // Confirm reports failure for an unpaid order and success for a paid one.
        assertEquals("cc[\"SdkProxy\"].payFailureCB()", payAndEnd(false, confirm));
        assertEquals("cc[\"SdkProxy\"].nativePaySuccess()", payAndEnd(true, confirm));
        // closed by back or 关闭 with the order pending: it is still queried
        assertEquals("cc[\"SdkProxy\"].nativePaySuccess()", payAndEnd(true, BrowserActivity::onBackPressed));
        // Tapping the 关闭 text view also ends the page; with the order unpaid, the game gets the
        // failure script.
        assertEquals("cc[\"SdkProxy\"].payFailureCB()", payAndEnd(false, p -> views(p.getWindow().getDecorView(),
                TextView.class).stream().filter(t -> "关闭".contentEquals(t.getText())).findFirst().get().performClick()));
        String order = SERVER.getLog().stream().filter(l -> l.startsWith("/v1/h5pay/make_order?")).findFirst().get();
        // pay_id comes from sdkPay's first argument, product_name from its third, and rolename
        // from the role JSON.
        assertTrue(has(order, "pay_id=6") && has(order, "product_name=60元宝") && has(order, "rolename=勇者"));
    }

    @Test
    public void logoutClearsTheLoginHidesTheBallAndTellsTheGame() {
        login(this, "leaver");
        SdkManager.showMenu();
        View content = game.findViewById(android.R.id.content);
        assertEquals(1, views(content, MenuBallImageView.class).size());
        // The identity job is running after login; logout must stop it.
        assertTrue(ParamUtil.isIsRunIdentityJob());
        SdkManager.sdkLogout();
        // Idles so the UI work logout posted, such as removing the ball, has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ParamUtil.getUserModel());
        assertTrue(views(content, MenuBallImageView.class).isEmpty());
        assertFalse(ParamUtil.isIsRunIdentityJob());
        assertTrue(scripts().contains("ProxyMgr.Instance.LoginProxy.loginOut(true)"));
    }
}
