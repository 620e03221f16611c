/*
 * Exercises the three floating-ball kinds that the SDK adds to the game's content view. For the
 * plain ball it covers dragging, the snap back to the edge, the half-tuck after three seconds,
 * hiding when dragged to the centre, the return on a shake and the user-centre launch. For the
 * dynamic and red-packet balls it covers opening their web panels with the current account's token
 * and on a recreated screen, and it also covers the position codes 100 to 105. Touches go through
 * touch and tap, which idle the main looper so that posted work runs before each assertion.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuNavigateDialog;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.custom.view.MenuBallDynamicView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.MenuRedBagBallView;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Job 18 (floating ball) and the ball position codes. */
public class BallMenuTest extends SdkTestBase {

    /** The shake listener is kept in a static field: each test starts without it. */
    @After
    public void clearStaticBallState() throws Exception {
        Field f = XPSensorEventListener.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // Clearing the static lets the next getInstance build a new listener for the next test's
        // game.
        f.set(null, null);
    }

    private static void touch(View ball, int action, int x, int y) {
        // Down time, event time and meta state are all 0; the test varies only the action and the
        // point.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        ball.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View ball) {
        // A down and an up at one point with no move in between, which the ball takes as a click.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
    }

    private <T extends View> T shownBall(Class<T> type) {
        SdkManager.showMenu();
        List<T> balls = views(game.findViewById(android.R.id.content), type);
        assertEquals(1, balls.size());
        assertTrue(balls.get(0).isShown());
        return balls.get(0);
    }

    private static ViewGroup.MarginLayoutParams place(View ball) {
        return (ViewGroup.MarginLayoutParams) ball.getLayoutParams();
    }

    @Test
    public void plainBallDragsTucksHidesReturnsOnShakeAndOpensTheUserCenter() throws Exception {
        RoleAndPayTest.login(this, "baller");
        MenuBallImageView ball = shownBall(MenuBallImageView.class);
        ViewGroup root = (ViewGroup) ball.getParent();
        View tipBar = root.getChildAt(0);
        ViewGroup content = (ViewGroup) root.getParent();
        int width = content.getWidth(), size = ball.getLayoutParams().width;
        assertTrue(width > 0);
        // The ball starts flush with the right edge: leftMargin is the width minus the ball's
        // size.
        assertEquals(width - size, place(ball).leftMargin);
        int top = place(ball).topMargin;

        touch(ball, MotionEvent.ACTION_DOWN, 300, 50);
        touch(ball, MotionEvent.ACTION_MOVE, 290, 70);
        // Moving from (300, 50) to (290, 70) shifts the ball by −10 horizontally and +20
        // vertically, and the margins follow one for one while the tip bar shows.
        assertEquals(width - size - 10, place(ball).leftMargin);
        assertEquals(top + 20, place(ball).topMargin);
        assertEquals(View.VISIBLE, tipBar.getVisibility());
        touch(ball, MotionEvent.ACTION_UP, 290, 70);
        assertEquals(View.GONE, tipBar.getVisibility());
        // On release the tip bar hides and the ball snaps back to the right edge.
        assertEquals(width - size, place(ball).leftMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the ball tucks half its width off screen: with a 100-pixel ball,
        // leftMargin goes from width − 100 to width − 50.
        assertEquals(width - size / 2, place(ball).leftMargin);

        tap(ball);
        Intent center = RoleAndPayTest.nextStarted(game, BrowserActivity.class);
        // The tap starts BrowserActivity on the user-centre start page, with the current access
        // token as the query.
        assertTrue(center.getStringExtra("url").startsWith(SERVER.getServerUrl() + "usercenter/start_page?accesstoken="
                + ParamUtil.getAccessToken()));

        touch(ball, MotionEvent.ACTION_DOWN, 300, 50);
        touch(ball, MotionEvent.ACTION_MOVE, content.getWidth() / 2, content.getHeight() / 2);
        // Dragging the ball to the centre of the content hides both the ball and its root and
        // shows the goodbye toast.
        assertTrue(!ball.isShown() && root.getVisibility() == View.GONE);
        assertEquals("下次再见，奴家会想你的！~", toast());

        // An accelerometer reading of (30, 0, 40) has length √(30² + 40²) = 50, which the listener
        // takes as a shake that brings the ball back as a new view.
        XPSensorEventListener.getInstance(game).onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{30f, 0f, 40f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(ball, shownBall(MenuBallImageView.class));

        XiPuSDK.getInstance().hideBallMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views(content, MenuBallImageView.class).isEmpty());
    }

    @Test
    public void dynamicBallOpensTheNavigatePanel() {
        String open = SERVER.getServerUrl() + "usercenter/start_page";
        // The ball config switches on the dynamic ball and gives the page that its panel loads.
        SERVER.setBallConfig("{\"open\":true,\"webview_scale\":0.7,\"open_Url\":\"" + open + "\"}");
        RoleAndPayTest.login(this, "dynamo");
        tap(shownBall(MenuBallDynamicView.class));
        Dialog panel = latestDialog();
        assertTrue(panel instanceof XiPuNavigateDialog && panel.isShowing());
        String url = shadowOf(((XiPuNavigateDialog) panel).getWebView()).getLastLoadedUrl();
        // The panel's WebView loads the configured page with a query that carries the current
        // access token.
        assertTrue(url, url.startsWith(open + "?") && RoleAndPayTest.has(url, "accesstoken=" + ParamUtil.getAccessToken()));

        // the next account's ball opens the page with its own token
        panel.dismiss();
        // Logging out and in as another account checks that the panel takes the new account's
        // token and not one kept from dynamo.
        SdkManager.sdkLogout();
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        SERVER.addAccount("dynamo2", "pw123456");
        submitLogin("dynamo2", "pw123456");
        waitFor(() -> latestDialog() instanceof XiPuBindPhoneDialog);
        RoleAndPayTest.skipBindPhone();
        tap(shownBall(MenuBallDynamicView.class));
        url = shadowOf(((XiPuNavigateDialog) latestDialog()).getWebView()).getLastLoadedUrl();
        assertTrue(url, RoleAndPayTest.has(url, "accesstoken=" + ParamUtil.getAccessToken()));
    }

    @Test
    public void redPacketBallOpensTheMenuPanel() {
        String item = SERVER.getServerUrl() + "page/notice";
        SERVER.setOpenRedPacket(true);
        SERVER.setCenter("[{\"menu_name\":\"公告\",\"icon\":\"\",\"selected_icon\":\"\",\"url\":\"" + item + "\"}]");
        RoleAndPayTest.login(this, "redbag");
        tap(shownBall(MenuRedBagBallView.class));
        Dialog panel = latestDialog();
        assertTrue(panel instanceof XiPuRedNavigateDialog && panel.isShowing());
        String url = shadowOf(((XiPuRedNavigateDialog) panel).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(item + "?"));

        // the game's screen is made anew (a rotation): its ball opens a panel on the new screen
        panel.dismiss();
        game = controller.recreate().get();
        tap(shownBall(MenuRedBagBallView.class));
        assertTrue(latestDialog().isShowing());
        // The dialog's context wraps the new activity, so the panel belongs to the recreated
        // screen and not to the destroyed one.
        assertSame(game, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
    }

    @Test
    public void ballPositionCodesPlaceTheBallAtAnEdge() {
        Context context = RuntimeEnvironment.getApplication();
        // Codes 99 and 106 bracket the valid range 100 to 105 and must make both constructors
        // throw; each ball is given an area 1000 wide and 600 high.
        for (int code = 99; code <= 106; code++) {
            for (int kind = 0; kind < 2; kind++) {
                View ball = null;
                try {
                    ball = kind == 0 ? new MenuRedBagBallView(context, code, 1000, 600, null)
                            : new MenuBallImageView(context, code, 1000, 600, null);
                } catch (RuntimeException e) {
                    // only for the codes outside 100..105, checked below
                }
                assertEquals("code " + code, code >= 100 && code <= 105, ball != null);
                if (ball != null) {
                    // Codes 100 to 102 sit on the left edge and 103 to 105 on the right, and (code
                    // − 100) % 3 picks top, middle or bottom. For code 104, row is 1, so
                    // leftMargin is 1000 − size and topMargin is 300 − size / 2.
                    int size = ball.getLayoutParams().width, row = (code - 100) % 3;
                    assertEquals(code < 103 ? 0 : 1000 - size, place(ball).leftMargin);
                    assertEquals(row == 0 ? 0 : row == 1 ? 300 - size / 2 : 600 - size, place(ball).topMargin);
                }
            }
        }
    }
}
