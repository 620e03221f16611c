/*
 * Covers the ways to create or recover an account from the login dialog, each ending with the game
 * told of the login. These are one-key register with a server-offered account, phone register with
 * a sent code, and a password reset by phone. A last test checks that both phone dialogs refuse a
 * malformed number locally, with no code request reaching the server.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuForgetPwdDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuOneKeyRegisterDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterSuccessDialog;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;

import java.util.List;

public class RegisterTest extends FlowTestBase {
    /**
     * The trailing space is part of the label; clickText matches the whole text exactly, so it
     * must stay.
     */
    private static final String AGREE = "我已阅读并同意 ";

    @Test
    public void oneKeyRegisterTakesTheOfferedAccount() {
        SERVER.setNeedIdentity(false);
        startGame();
        SdkManager.sdkLogin();
        clickText(latestDialog(), "一键注册");
        final Dialog register = await(XiPuOneKeyRegisterDialog.class);
        // The password field fills in only when the offered account arrives, so the name is read
        // after that.
        waitFor(() -> !fields(register).get(1).getEditText().isEmpty());
        String name = fields(register).get(0).getEditText();

        press(register);
        // Without the agreement ticked, pressing shows only this toast and the dialog stays.
        assertEquals("请先阅读并同意用户协议和隐私政策", toast());
        clickText(register, AGREE);
        press(register);
        // The success dialog's button leads on to the bind-phone dialog.
        press(await(XiPuRegisterSuccessDialog.class));
        clickText(await(XiPuBindPhoneDialog.class), "跳过");
        awaitGameTold();
        assertTrue(SERVER.getLog().contains("POST /v1/user/register")); // the password is not in the URL
        assertEquals(name, ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void phoneRegisterWithCodeLogsIn() {
        SERVER.setNeedIdentity(false);
        startGame();
        SdkManager.sdkLogin();
        clickText(latestDialog(), "手机注册");
        Dialog register = await(XiPuRegisterDialog.class);
        List<EditAndImgLayout> f = fields(register);
        f.get(0).setEditText("13800138000");
        f.get(1).setEditText(sendCode(register, "13800138000"));
        f.get(2).setEditText("pw-8");
        clickText(register, AGREE);
        press(register);
        press(await(XiPuRegisterSuccessDialog.class));
        // Unlike the other paths, no bind-phone dialog is skipped here before the game is told.
        awaitGameTold();
        assertEquals("13800138000", ParamUtil.getUserModel().getUsername());
        assertTrue(SERVER.getLog().contains("POST /v1/user/phone_register"));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        SERVER.setNeedIdentity(false);
        SERVER.addAccount("13900139000", "old-pw");
        startGame();
        SdkManager.sdkLogin();
        Dialog login = latestDialog();
        clickText(login, "忘记密码");
        Dialog forgot = await(XiPuForgetPwdDialog.class);
        List<EditAndImgLayout> f = fields(forgot);
        f.get(0).setEditText("13900139000");
        f.get(1).setEditText(sendCode(forgot, "13900139000"));
        f.get(2).setEditText("new-pw");
        press(forgot);
        // Confirms the dialog that follows a successful reset.
        press(await(XiPuDialog.class));

        // The reset returns to the same login dialog instance, with the phone number already
        // filled in.
        assertSame(login, await(XiPuLoginDialog.class));
        assertEquals("13900139000", fields(login).get(0).getEditText());
        fields(login).get(1).setEditText("new-pw");
        press(login);
        clickText(await(XiPuBindPhoneDialog.class), "跳过");
        awaitGameTold();
        assertTrue(SERVER.getLog().contains("POST /v1/user/forgot_modifypwd"));
    }

    @Test
    public void phoneDialogsRejectAMalformedPhone() {
        startGame();
        for (String link : new String[]{"手机注册", "忘记密码"}) {
            // The login dialog is reopened each round, because following the link moves away from
            // it.
            SdkManager.sdkLogin();
            clickText(latestDialog(), link);
            Dialog dialog = latestDialog();
            fields(dialog).get(0).setEditText("12345");
            clickText(dialog, "获取验证码");
            // The link text is the assertion message, naming which dialog failed.
            assertEquals(link, "手机号格式不正确", toast());
        }
        // The refusal happens before any send request: the server log never records
        // send_verifycode.
        assertFalse(SERVER.getLog().stream().anyMatch(l -> l.contains("send_verifycode")));
    }
}
