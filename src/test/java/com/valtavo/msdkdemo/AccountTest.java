/*
 * Drives the login dialog with two saved accounts. One-tap register is refused while accounts
 * exist, and the account arrow lists them newest first. Picking a row fills both fields, and
 * deleting a row after confirming removes it from ParamUtil's list and from what a reload reads.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuClearAccDialog;
import com.valtavo.msdk.custom.view.AccountView;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import org.cocos2dx.javascript.SdkManager;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountTest extends FlowTestBase {

    @Test
    public void savedAccountsArePickedAndDeleted() {
        SERVER.setNeedIdentity(false);
        SERVER.addAccount("alice", "pw-a");
        SERVER.addAccount("bob", "pw-b");
        startGame();
        // Alice logs in before bob, so bob is the newer record and heads the list checked below.
        loginSkippingBind("alice", "pw-a");
        loginSkippingBind("bob", "pw-b");

        SdkManager.sdkLogin();
        Dialog login = latestDialog();
        clickText(login, "一键注册");
        assertEquals("本机已有账号，请直接登录", toast());

        EditAndImgLayout account = fields(login).get(0);
        // The dropdown arrow is the account field's last child.
        View arrow = account.getChildAt(account.getChildCount() - 1);
        arrow.performClick();
        AccountView list = views(login, AccountView.class).get(0);
        assertTrue(list.isShown());
        List<String> rows = new ArrayList<>();
        TextView alice = null;
        for (TextView row : views(list, TextView.class)) {
            rows.add(row.getText().toString());
            alice = "alice".equals(row.getText().toString()) ? row : alice;
        }
        assertEquals(Arrays.asList("bob", "alice"), rows);

        // The name's parent is the row: clicking it picks the account, and its child 1 is the
        // delete control pressed below.
        ViewGroup aliceRow = (ViewGroup) alice.getParent();
        aliceRow.performClick();
        assertEquals("alice", fields(login).get(0).getEditText());
        assertEquals("pw-a", fields(login).get(1).getEditText());

        arrow.performClick();
        aliceRow.getChildAt(1).performClick();
        Dialog ask = await(XiPuClearAccDialog.class);
        assertEquals(1, countText(ask, "确定删除该账号记录？"));
        clickText(ask, "确定");
        assertEquals(Arrays.asList("bob"), usernames());
        // Reloading the list from storage shows the deletion was saved and not only dropped from
        // memory.
        ParamUtil.loadConfig(game.getApplication()); // what a new app start reads back
        assertEquals(Arrays.asList("bob"), usernames());
    }

    private static int countText(Dialog dialog, String text) {
        int n = 0;
        for (TextView view : views(dialog, TextView.class)) {
            // contentEquals compares the CharSequence that getText returns without converting it;
            // the caller expects 1, so the question must appear exactly once.
            n += text.contentEquals(view.getText()) ? 1 : 0;
        }
        return n;
    }

    private static List<String> usernames() {
        List<String> names = new ArrayList<>();
        for (UserModel user : ParamUtil.getUserModelList()) {
            names.add(user.getUsername());
        }
        return names;
    }
}
