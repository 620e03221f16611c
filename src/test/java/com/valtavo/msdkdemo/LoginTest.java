package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

import java.util.concurrent.Callable;

public class LoginTest extends SdkTestBase {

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
        assertTrue(scripts().get(0).startsWith("cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeOpenId("));
        assertEquals("player1", ParamUtil.getUserModelList().get(0).getUsername());
    }
}
