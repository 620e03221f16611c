/*
 * Taps the login dialog's title: four taps show no configuration and the fifth shows it as a list.
 * Clicking the app_id row then copies only its value 10001 to the clipboard and confirms with a
 * toast.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.msdk.custom.view.TitleView;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;

public class ConfigPanelTest extends SdkTestBase {

    @Test
    public void fiveTitleTapsShowTheConfigAndARowCopiesItsValue() {
        startGame();
        SdkManager.sdkLogin();
        Dialog login = latestDialog();
        TextView title = StartTest.shownText(views(login, TitleView.class).get(0), "账号登录");
        View root = login.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        latestDialog();
        assertNull(StartTest.shownText(root, "app_id :  10001"));
        title.performClick(); // the fifth tap (this leaves the tap counter at its start value)
        latestDialog();
        ListView list = views(login, ListView.class).get(0);
        // Selecting the matching row brings it into the list's laid-out views, so clickText can
        // find it.
        for (int i = 0; i < list.getCount(); i++) { // scroll to the row
            if ("app_id :  10001".equals(list.getItemAtPosition(i))) {
                list.setSelection(i);
            }
        }
        latestDialog();
        clickText(login, "app_id :  10001");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the value alone, without the key and separator.
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("app_id  已复制到剪切板", toast()); // key keeps its space before ':'
    }
}
