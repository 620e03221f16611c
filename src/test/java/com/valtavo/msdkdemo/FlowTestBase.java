/*
 * Shared steps for the flow tests. They wait for a dialog type, a toast or the game's login
 * script, press a dialog's main button, read a sent code from the server, and log in past the
 * bind-phone dialog.
 */
package com.valtavo.msdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;

import java.util.List;

/** Steps shared by the flow tests (candidates for SdkTestBase). */
abstract class FlowTestBase extends SdkTestBase {
    static final String LOGGED_IN = "cc[\"SdkProxy\"].nativeSdkLoginSuccess()";

    /** Waits until a dialog of this type is the latest one and showing. */
    static <T extends Dialog> T await(final Class<T> type) {
        // Both checks matter: a dialog of the right type may already be dismissed, and isShowing
        // rules that out.
        waitFor(() -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return type.cast(latestDialog());
    }

    static void awaitToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    static void awaitGameTold() {
        waitFor(() -> scripts().contains(LOGGED_IN));
    }

    static List<EditAndImgLayout> fields(Dialog dialog) {
        return views(dialog, EditAndImgLayout.class);
    }

    /** Presses the dialog's main button (an ElevationButton: 登录, 立即注册, 确 定). */
    static void press(Dialog dialog) {
        views(dialog, ElevationButton.class).get(0).performClick();
        // Idling the main looper runs whatever the click posted, so callers can check its effect
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 获取验证码 and returns the code the server sent to the phone. */
    static String sendCode(Dialog dialog, String phone) {
        clickText(dialog, "获取验证码");
        awaitToast("验证码已发送");
        // Waiting for the toast makes sure the send request was answered before the code is read
        // from the server.
        return SERVER.getVerifyCode(phone);
    }

    void loginSkippingBind(String username, String password) {
        submitLogin(username, password);
        clickText(await(XiPuBindPhoneDialog.class), "跳过");
    }
}
