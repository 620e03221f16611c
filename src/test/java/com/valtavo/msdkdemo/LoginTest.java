/*
 * Covers account login as the game sees it. A valid login reaches the game as scripts, while bad
 * fields or a wrong password keep the dialog open. MainActivity passes a login on only when its
 * sign and timestamp check out. gameTold calls the SDK login callback directly with a hand-made
 * answer, so the sign and time can be chosen.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class LoginTest extends FlowTestBase {

    @Test
    public void accountLoginTellsTheGame() {
        SERVER.addAccount("player1", "secret1");
        SERVER.setNeedIdentity(false);
        startGame();
        ParamUtil.setUserModel(null);
        submitLogin("player1", "secret1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() instanceof XiPuBindPhoneDialog;
            }
        });
        clickText(latestDialog(), "跳过");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scripts().contains("cc[\"SdkProxy\"].nativeSdkLoginSuccess()");
            }
        });
        // The open id script is the first one evaluated, ahead of the plain login-success script
        // the wait above found.
        assertTrue(scripts().get(0).startsWith("cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeOpenId("));
        assertTrue(SERVER.getLog().contains("POST /v1/user/login")); // the password is not in the URL
        assertEquals("player1", ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersError() {
        SERVER.addAccount("player1", "secret1");
        startGame();
        Dialog login = submitLogin("", "secret1");
        // The toast is read without waiting, so the empty-account check happens on the click
        // itself, before any request.
        assertEquals("账号不能为空", toast());
        fields(login).get(0).setEditText("player1");
        fields(login).get(1).setEditText("");
        press(login);
        assertEquals("密码不能为空", toast());
        fields(login).get(1).setEditText("wrong");
        press(login);
        awaitToast("密码错误");
        assertTrue(login.isShowing());
        // No user model is stored after the server rejects the password.
        assertNull(ParamUtil.getUserModel());
    }

    /** MainActivity tells the game only of a login signed with its key and made within 5 minutes. */
    @Test
    public void gameIgnoresAForeignSignOrAStaleTime() throws Exception {
        SERVER.addAccount("player1", "secret1");
        SERVER.setNeedIdentity(false);
        SERVER.setLoginKey("OTHER");
        startGame();
        // Reset so that finding the flag true below proves the SDK's login callback ran for this
        // login.
        ParamUtil.setIsStart(false);
        loginSkippingBind("player1", "secret1");
        assertTrue(ParamUtil.isStart()); // the SDK reached loginSuccess
        // The server signed with another key, so MainActivity evaluated no script at all.
        assertTrue(scripts().isEmpty());

        long now = System.currentTimeMillis() / 1000;
        // 301 seconds is just past the 300-second window, so it is refused; the same sign made
        // with the current time is accepted.
        assertFalse(gameTold(now - 301));
        assertTrue(gameTold(now));
    }

    private static boolean gameTold(long time) throws Exception {
        // Cleared so the result reflects only this callback's scripts.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        // BigInteger drops leading zeros, so %032x pads the MD5 digest back to 32 hex digits; a
        // digest starting with byte 0x0a would otherwise print only 31.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("10000001&" + time + "&YOUR_LOGIN_KEY").getBytes("UTF-8"))));
        HashMap<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        map.put("openid", "10000001");
        map.put("timestamp", String.valueOf(time));
        map.put("is_newuser", false);
        map.put("identity_status", "1");
        XiPuSDK.getInstance().getCallback().loginSuccess(map);
        return scripts().contains(LOGGED_IN);
    }
}
