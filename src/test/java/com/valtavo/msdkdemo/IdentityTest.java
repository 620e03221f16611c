/*
 * Drives the post-login chain for an account that needs identity checks. An invalid ID number
 * keeps the identity dialog open with an error toast, and a valid one moves on to the bind-phone
 * dialog. Skipping that dialog shows the text announcement set on the server. The game is told of
 * the login only after the announcement is confirmed, and with identity status 1.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.custom.dialog.XiPuAnnouncementDialog;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

public class IdentityTest extends FlowTestBase {

    /** Job 10, the chain order identity -> bind phone -> announcement, and a text announcement's confirm. */
    @Test
    public void identityThenBindPhoneThenAnnouncement() {
        SERVER.addAccount("carol", "pw-c");
        SERVER.setNotification("{\"type\":\"txt\",\"title\":\"公告\",\"content\":\"今晚停服维护\",\"can_close\":\"1\"}");
        startGame();
        submitLogin("carol", "pw-c");
        Dialog identity = await(XiPuIdentityDialog.class);
        fields(identity).get(0).setEditText("张三");
        fields(identity).get(1).setEditText("110105194912310021");
        press(identity);
        awaitToast("身份证号码不正确");
        assertTrue(identity.isShowing());

        fields(identity).get(1).setEditText("11010519491231002X");
        press(identity);
        clickText(await(XiPuBindPhoneDialog.class), "跳过");
        assertEquals("1", ParamUtil.getIdentityStatus());
        Dialog notice = await(XiPuAnnouncementDialog.class);
        // While the announcement is open, the login-success script has not been evaluated yet.
        assertFalse(scripts().contains(LOGGED_IN));
        press(notice);
        awaitGameTold();
        assertTrue(scripts().contains("cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeIdentity_status(1)"));
    }
}
