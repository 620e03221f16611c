/*
 * Tests PermissionsActivity, which MainActivity starts when permissions are missing. A denial with
 * a rationale brings an explanation dialog whose 确定 asks again. When some permissions show no
 * rationale, the dialog offers system settings, and 跳过 stores a preference that keeps the activity
 * from opening on the next start. Each test builds the activity from the intent the game started;
 * deny answers its latest request with every result refused.
 */
package com.valtavo.msdkdemo;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PermissionsTest extends SdkTestBase {
    /**
     * Set by openPermissions; deny and the assertions read its shadow for the latest permission
     * request.
     */
    private PermissionsActivity activity;

    @Test
    public void deniedPermissionsAreExplainedAndAskedAgain() {
        SERVER.setPolicyShow(0);
        PermissionsRequest request = openPermissions();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(READ_PHONE_STATE));
        for (String permission : request.requestedPermissions) {
            // With a rationale for every permission, the denial leads to the explanation dialog
            // instead of the settings offer.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        deny(request);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof XiPuDialog);
        assertNotNull(StartTest.shownText(dialog.getWindow().getDecorView(), "帮助"));
        assertNull(StartTest.shownText(dialog.getWindow().getDecorView(), "跳过")); // is_show 0: no skip
        views(dialog, ElevationButton.class).get(0).performClick(); // the lone 确定 button
        assertFalse(dialog.isShowing());
        // A different request object proves that 确定 asked for the permissions again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permanentDenialOffersSettingsAndSkipIsRemembered() {
        SPUtil.setShowPolicy(RuntimeEnvironment.getApplication(), false); // agreed earlier: 跳过 still follows is_show
        PermissionsRequest request = openPermissions();
        // Only the first permission shows a rationale and the rest do not, and the dialog that
        // follows offers 去设置.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
        deny(request);
        // Exactly one dialog is showing, so the denial did not stack a second dialog under the
        // settings one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        Dialog dialog = latestDialog();
        clickText(dialog, "去设置");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own package details page.
        assertEquals("package:com.valtavo.msdkdemo", settings.getDataString());

        deny(shadowOf(activity).getLastRequestedPermission()); // back from settings, still denied
        clickText(latestDialog(), "跳过");
        // The skip is stored under xp_jump_permissions, and the restart below then does not open
        // PermissionsActivity.
        assertEquals(true, SPUtil.getInstance().get("xp_jump_permissions", false));
        assertTrue(activity.isFinishing());

        // Destroys the first game before a second one starts in the same test.
        controller.pause().stop().destroy();
        startGame();
        assertFalse(StartTest.started().contains(PermissionsActivity.class.getName()));
    }

    @Test
    public void grantedPermissionsNeedNoRequest() {
        // With all three permissions granted, no request is needed and MainActivity does not open
        // PermissionsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        startGame();
        assertFalse(StartTest.started().contains(PermissionsActivity.class.getName()));
    }

    private PermissionsRequest openPermissions() {
        startGame();
        // The activity is built only after the policy model has loaded from the server.
        waitFor(() -> ParamUtil.getPolicyModel() != null);
        // setup runs the lifecycle, and the activity issues its first permission request during
        // it.
        activity = Robolectric.buildActivity(PermissionsActivity.class, StartTest.startedIntent(PermissionsActivity.class))
                .setup().get();
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The system answers the request with every permission denied. */
    private void deny(PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every permission is refused.
        Arrays.fill(results, -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Called for its looper idle, so the dialog the result opens is on screen before the
        // caller looks.
        latestDialog();
    }
}
