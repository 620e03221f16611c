/*
 * Registers a new account through the one-tap register flow with the gdt and jrtt channels
 * switched on. It then waits until the server's log shows their register reports together with the
 * login and activate reports.
 */
package com.valtavo.msdkdemo;

import android.app.Dialog;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterSuccessDialog;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

public class ChannelTest extends SdkTestBase {

    @Test
    public void registerIsReportedToTheSwitchedOnChannels() throws Exception {
        SERVER.setYsdkReport(true);
        SERVER.setNeedIdentity(false);
        startGame();
        switchOn("use_gdt");
        switchOn("use_jrtt");
        SdkManager.sdkLogin();
        clickText(latestDialog(), "一键注册");
        final Dialog register = latestDialog();
        // The register dialog fills its first field asynchronously, so the test waits for a
        // non-empty account before going on.
        waitFor(() -> views(register, EditAndImgLayout.class).get(0).getEditText().length() > 0);
        // Ticks the agreement; the text keeps its trailing space.
        clickText(register, "我已阅读并同意 ");
        views(register, ElevationButton.class).get(0).performClick();
        waitFor(() -> latestDialog() instanceof XiPuRegisterSuccessDialog);
        views(latestDialog(), ElevationButton.class).get(0).performClick();
        waitFor(() -> latestDialog() instanceof XiPuBindPhoneDialog);
        // Skipping the bind step lets the login complete, after which all four reports are
        // awaited.
        clickText(latestDialog(), "跳过");
        waitFor(() -> logged("/report/gdt/gdt_register_log.php?") && logged("/report/jrtt/jrtt_register_log.php?")
                && logged("/v1/hio/report/login?") && logged("/v1/hio/report/activate?"));
    }

    private static boolean logged(String prefix) {
        // Any log line that starts with the prefix counts; the query after the ? is not checked.
        for (String line : SERVER.getLog()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The channels are switched in assets/xp_config.properties, which a test can't change and ParamUtil
     * offers no setter for, so this sets the loaded value. The next test's application reloads the file.
     */
    private static void switchOn(String key) throws Exception {
        // mConfig is read as the static Properties that hold the loaded configuration, and the key
        // is set to "true" in place.
        Field config = ParamUtil.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        ((Properties) config.get(null)).setProperty(key, "true");
    }
}
