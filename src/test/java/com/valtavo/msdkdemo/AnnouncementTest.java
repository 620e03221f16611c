/*
 * Logs a player in while the server answers with an image or a web announcement, and checks that
 * the matching dialog shows. The game must not be told of the login until the dialog is closed
 * through its first ImageButton. A later account whose login carries no announcement must get
 * none.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valtavo.msdk.custom.dialog.XiPuImageNotifyDialog;
import com.valtavo.msdk.custom.dialog.XiPuWebNotifyDialog;

import org.cocos2dx.javascript.SdkManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

/** Job 12, image and web; the text announcement is in IdentityTest's chain. */
public class AnnouncementTest extends FlowTestBase {

    @Test
    public void imageAnnouncementShowsTheServersImage() {
        String image = SERVER.getServerUrl() + "page/image.png";
        Dialog notice = loginTo(XiPuImageNotifyDialog.class,
                "{\"type\":\"img\",\"image\":\"" + image + "\",\"width\":\"300\",\"height\":\"200\",\"can_close\":\"1\"}");
        final ImageView picture = (ImageView) notice.findViewById(
                game.getResources().getIdentifier("xp_notify_iv_content", "id", game.getPackageName()));
        // The picture loads asynchronously, so the test waits until the ImageView has a drawable
        // before checking that the server saw the request.
        waitFor(() -> picture.getDrawable() != null);
        assertTrue(SERVER.getLog().contains("/v1/page/image.png"));
        closeAndExpectGameTold(notice);
    }

    @Test
    public void webAnnouncementLoadsThePage() {
        String page = SERVER.getServerUrl() + "page/notice";
        Dialog notice = loginTo(XiPuWebNotifyDialog.class,
                "{\"type\":\"html\",\"url\":\"" + page + "\",\"width\":\"300\",\"height\":\"200\",\"can_close\":\"1\"}");
        String loaded = shadowOf(views(notice, WebView.class).get(0)).getLastLoadedUrl();
        // The page is loaded with a query string appended that carries the access token; the URL
        // itself serves as the failure message.
        assertTrue(loaded, loaded.startsWith(page + "?") && loaded.contains("accesstoken="));
        closeAndExpectGameTold(notice);

        // the next account, whose answer carries none, is not shown this one
        SdkManager.sdkLogout();
        // The next answer carries no announcement, so grace's login is expected to reach the game
        // without frank's notice showing again.
        SERVER.setNotification(null);
        SERVER.addAccount("grace", "pw-g");
        // Clears the scripts already sent, so that awaitGameTold can only be met by grace's login.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        loginSkippingBind("grace", "pw-g");
        awaitGameTold();
    }

    private Dialog loginTo(Class<? extends Dialog> type, String notification) {
        SERVER.setNeedIdentity(false);
        SERVER.addAccount("frank", "pw-f");
        SERVER.setNotification(notification);
        startGame();
        loginSkippingBind("frank", "pw-f");
        Dialog notice = await(type);
        assertFalse(scripts().contains(LOGGED_IN));
        return notice;
    }

    private static void closeAndExpectGameTold(Dialog notice) {
        views(notice, ImageButton.class).get(0).performClick();
        awaitGameTold();
        assertFalse(notice.isShowing());
    }
}
