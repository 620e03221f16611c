package com.valtavo.msdkdemo;

import static com.valtavo.msdkdemo.RoleAndPayTest.go;
import static com.valtavo.msdkdemo.RoleAndPayTest.httpGet;
import static com.valtavo.msdkdemo.RoleAndPayTest.webOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Jobs 19 (user-center web agreements) and 20 (change password). */
public class UserCenterTest extends SdkTestBase {

    /**
     * This is the script the SDK runs in the game on logout. Its presence in scripts() is how the
     * tests tell a logout from a plain close.
     */
    private static final String NATIVE_LOGIN_OUT = "cc[\"SdkProxy\"].nativeLoginOut()";

    /** The user center as the plain ball opens it. */
    private BrowserActivity openUserCenter() {
        Intent intent = new Intent(game, BrowserActivity.class)
                .putExtra("url", XiPuConfigInfo.USERCENTER + "?accesstoken=" + ParamUtil.getAccessToken());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void userCenterAgreementsAndPages() {
        RoleAndPayTest.login(this, "visitor");
        BrowserActivity page = openUserCenter();
        BaseWebView web = webOf(page);

        go(web, "kwsdk://refresh_window");
        // refresh_window must reload the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        RoleAndPayTest.dropStarted(game);
        String service = SERVER.getServerUrl() + "page/service";
        // The target travels URL-encoded in the url parameter. The SDK must hand the decoded
        // address to an ACTION_VIEW intent, which is why the check below compares with the plain
        // service URL.
        go(web, "kwsdk://jump_url?url=" + Uri.encode(service));
        Intent jump = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals(service, jump.getDataString());

        String base = SERVER.getServerUrl() + "usercenter/";
        // Each path, loaded inside the user center, must open its native dialog instead of a web
        // page: identity, bind phone and change password.
        Object[][] pages = {{"identity", XiPuIdentityDialog.class}, {"verify_identity", XiPuBindPhoneDialog.class},
                {"modify_password", XiPuChangePawDialog.class}};
        for (Object[] p : pages) {
            go(web, base + p[0]);
            Dialog dialog = latestDialog();
            assertTrue(p[0] + " opened " + dialog, ((Class<?>) p[1]).isInstance(dialog) && dialog.isShowing());
            // The dialog's context wraps the user-center activity itself, so the dialog belongs to
            // that page and not to the game.
            assertSame(page, ((ContextWrapper) dialog.getContext()).getBaseContext());
            // The dialog is dismissed so that latestDialog in the next round cannot return it
            // again.
            dialog.dismiss();
        }

        assertFalse(page.isFinishing());
        go(web, "kwsdk://close_window");
        assertTrue(page.isFinishing());
        // Closing only ends the page. The user stays logged in, so no logout script is sent.
        assertFalse(scripts().contains(NATIVE_LOGIN_OUT));

        // A new page is opened because the first is finishing. switch_account must end it, clear
        // the user model and tell the game to log out.
        BrowserActivity again = openUserCenter();
        go(webOf(again), "kwsdk://switch_account");
        assertTrue(again.isFinishing());
        assertNull(ParamUtil.getUserModel());
        assertTrue(scripts().contains(NATIVE_LOGIN_OUT));
    }

    @Test
    public void changePasswordUpdatesTheServerAndTellsTheGame() throws Exception {
        RoleAndPayTest.login(this, "changer");
        BrowserActivity page = openUserCenter();
        go(webOf(page), SERVER.getServerUrl() + "usercenter/modify_password");
        Dialog dialog = latestDialog();
        // The fields are, in order, the old password, the new one and its repeat. pw123456 is the
        // password before the change, as the last check confirms.
        List<EditText> fields = views(dialog, EditText.class);
        fields.get(0).setText("pw123456");
        fields.get(1).setText("newpw789");
        fields.get(2).setText("newpw789");
        clickText(dialog, "确 定");
        // The change reaches the server asynchronously, and the logout script is its last visible
        // effect. So the test waits on it before checking the rest.
        waitFor(() -> scripts().contains(NATIVE_LOGIN_OUT));
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
        assertFalse(ParamUtil.isIsRunIdentityJob());
        // SdkServer logs a POST as the method and path only. The form fields travel in the body
        // and are not logged, so the whole line matches exactly.
        assertTrue(SERVER.getLog().contains("POST /v1/red/usercenter/modify_password"));
        // Logging in again proves the stored password changed: the new one gives errcode 0, and
        // the old one gives the failure envelope with errcode 1.
        assertTrue(httpGet("user/login?username=changer&password=newpw789").contains("\"errcode\":0"));
        assertTrue(httpGet("user/login?username=changer&password=pw123456").contains("\"errcode\":1"));
    }
}
