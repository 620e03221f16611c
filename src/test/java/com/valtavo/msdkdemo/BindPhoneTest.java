/*
 * Checks that binding a phone is sent to the server and stops the bind dialog from showing at the
 * next login. It also checks that a per-user not-remind timestamp in the SDK's preferences holds
 * the dialog back when it is 2 days old but not when it is 8.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

/** Job 11 (bind; 跳过 is covered by LoginTest) and the 7-day not-remind rule. */
public class BindPhoneTest extends FlowTestBase {

    @Test
    public void boundPhoneIsRecordedAndNotAskedAgain() {
        SERVER.setNeedIdentity(false);
        SERVER.addAccount("dave", "pw-d");
        startGame();
        submitLogin("dave", "pw-d");
        Dialog bind = await(XiPuBindPhoneDialog.class);
        // A five-digit number is rejected with a toast when the code is requested.
        fields(bind).get(0).setEditText("12345");
        clickText(bind, "获取验证码");
        assertEquals("手机号格式不正确", toast());
        fields(bind).get(0).setEditText("13700137000");
        fields(bind).get(1).setEditText(sendCode(bind, "13700137000"));
        press(bind);
        awaitGameTold();
        assertTrue(SERVER.getLog().stream().anyMatch(l -> l.startsWith("/v1/user/bind_phone?") && l.contains("phone=13700137000")));

        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        submitLogin("dave", "pw-d");
        awaitGameTold();
    }

    @Test
    public void notRemindTimestampHoldsTheDialogForSevenDays() {
        SERVER.setNeedIdentity(false);
        SERVER.addAccount("erin", "pw-e");
        startGame();
        notRemindSince("erin", 2);
        submitLogin("erin", "pw-e");
        awaitGameTold();

        notRemindSince("erin", 8);
        submitLogin("erin", "pw-e");
        await(XiPuBindPhoneDialog.class);
    }

    private void notRemindSince(String username, int days) {
        game.getApplicationContext().getSharedPreferences("kwd_info", Context.MODE_PRIVATE).edit()
                .putLong("xp_notremind_bindphone" + username, System.currentTimeMillis() - days * 86400000L).commit();
    }
}
