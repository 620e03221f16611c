/*
 * Asks for runtime permissions in two stages, the required list from
 * ParamUtil.getNeedPermissionList first and then the list from getPermissionList, and finishes
 * once neither stage lacks anything. onResume calls obtainPermissions, which sends a system
 * request, and onRequestPermissionsResult then moves to the next stage, shows a retry dialog, or
 * shows a dialog leading to the app settings page. The isRequireCheck flag is shared by these
 * paths. It is cleared while a request or dialog is pending so that the next onResume skips a
 * single check. allPermissionsGranted is the only exit, reached through full grants or a dialog's
 * skip button.
 */
package com.valtavo.msdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.permission.PermissionsChecker;
import com.valtavo.msdk.permission.permission.PermissionUtils;
import com.valtavo.msdk.util.BaiDuUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends XiPuBaseActivity {
    /**
     * Marks this activity's own request so onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Compared against each grantResults entry; 0 is the platform's granted value.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    /**
     * When false, the next obtainPermissions call does nothing except set it back to true. This
     * stops the resume that follows a pending request or dialog from starting a second request.
     */
    private boolean isRequireCheck;

    /**
     * Reports whether any permission in a given list is not yet held.
     */
    private PermissionsChecker mChecker;

    /**
     * Kept as fields so onResume can see whether a dialog is up and releaseView can dismiss it.
     */
    private XiPuDialog mMissingPermissionDialog;
    private XiPuDialog mOpenAppDetailsDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_permissions"));
        mChecker = ParamUtil.getPermissionsChecker(this);
        // Armed so the first onResume performs a real check.
        isRequireCheck = true;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initExecute() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void releaseView() {
        if (mMissingPermissionDialog != null) {
            if (mMissingPermissionDialog.isShowing()) {
                mMissingPermissionDialog.dismiss();
            }
            mMissingPermissionDialog = null;
        }
        if (mOpenAppDetailsDialog != null) {
            if (mOpenAppDetailsDialog.isShowing()) {
                mOpenAppDetailsDialog.dismiss();
            }
            mOpenAppDetailsDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While either dialog is on screen, resuming must not start a new system request
        // underneath it.
        if (mMissingPermissionDialog != null && mMissingPermissionDialog.isShowing() ||
                mOpenAppDetailsDialog != null && mOpenAppDetailsDialog.isShowing()) {
            return;
        }
        obtainPermissions();
    }


    /**
     * 检测权限
     */
    private void obtainPermissions() {
        if (isRequireCheck) {
            // The optional list is only checked once every permission on the required list is
            // held.
            if (mChecker.lacksPermissions(ParamUtil.getNeedPermissionList())) {
                requestPermissions(ParamUtil.getNeedPermissionList());
            } else if (mChecker.lacksPermissions(ParamUtil.getPermissionList())) {
                requestPermissions(ParamUtil.getPermissionList());
            } else {
                allPermissionsGranted();
            }
        } else {
            // Consumes the one skipped check and re-arms the flag for the following resume.
            isRequireCheck = true;
        }
    }


    // 请求权限兼容低版本
    private void requestPermissions(List<String> permissionList) {
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
    }

    /**
     * Also reached from the skip buttons of both dialogs, so permissions may still be missing
     * here. Each integration runs only when its ParamUtil flag is set. The integrations receive
     * XiPuUtil.mActivity rather than this activity, which finishes right after.
     */
    private void allPermissionsGranted() {
        if (ParamUtil.isUseJrtt()) {
            //今日头条激活
            JRTTUtils.getInstance().initRangersAppLog(XiPuUtil.mActivity);
        }
        if (ParamUtil.isUseUC()) {
            //UC激活
            UCUtils.getInstance().ucActivate();
        }
        if (ParamUtil.isUseBaiDu()) {
            //百度权限
            BaiDuUtils.getInstance().grantPermissions();

        }
        if (ParamUtil.isUseKS()) {
            //快手初始化
            KSUtils.getInstance().initKSConfig(XiPuUtil.mActivity);
        }

        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array changes nothing, so isRequireCheck keeps its value.
            if (grantResults.length > 0) {
                List<String> permissionNeedList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    // Collects denied entries by index; for example, permissions [A, B] with
                    // results [0, -1] gives [B].
                    if (grantResults[i] != PERMISSIONS_GRANTED) {
                        permissionNeedList.add(permissions[i]);
                    }
                }
                if (!permissionNeedList.isEmpty()) {
                    for (String permission : permissionNeedList) {
                        // A false rationale after a denial means the system prompt will not appear
                        // again for that permission, so only the settings page can grant it.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isRequireCheck = false;
                            // The settings dialog takes the place of a missing-permission dialog
                            // that an earlier permission of this loop showed.
                            if (mMissingPermissionDialog != null) {
                                mMissingPermissionDialog.dismiss();
                            }
                            openAppDetails(permissionNeedList);
                            // Stops the loop so no missing-permission dialog is shown after the
                            // settings dialog.
                            return;
                        } else {
                            isRequireCheck = false;
                            // Runs once per denied permission with the same full list. After the
                            // first call the dialog is showing and is reused rather than rebuilt.
                            createMissingPermissionDialog(permissionNeedList);
                        }
                    }
                } else {
                    // Every permission in this round was granted. If the optional stage still
                    // lacks some, they are requested next; otherwise the activity is done.
                    if (mChecker.lacksPermissions(ParamUtil.getPermissionList())) {
                        isRequireCheck = false;
                        requestPermissions(ParamUtil.getPermissionList());
                    } else {
                        isRequireCheck = true;
                        allPermissionsGranted();
                    }
                }
            }
        }
    }

    private void createMissingPermissionDialog(List<String> missingPermissions) {
        // Whether a skip button is offered comes from the policy model. Any exception while
        // reading it, such as a missing model, counts as no.
        boolean isShow = false;
        try {
            if (ParamUtil.getPolicyModel().getIs_show() == 1) {
                isShow = true;
            } else {
                isShow = false;
            }
        } catch (Exception e) {
            isShow = false;
        }

        // Built again whenever it is not showing, so its text names the permissions missing now;
        // the loop in onRequestPermissionsResult reuses the one it has just shown.
        if (mMissingPermissionDialog == null || !mMissingPermissionDialog.isShowing()) {
            mMissingPermissionDialog = new XiPuDialog.Builder(this)
                    .setTitleContent(SOCommonUtil.S(this, "xp_help"))
                    .setContent(SOCommonUtil.S(this, "xp_string_help_text1") + PermissionUtils.getInstance().getPermissionNames(missingPermissions) + SOCommonUtil.S(this, "xp_string_help_text2"))
                    .setCancel(isShow ? SOCommonUtil.S(this, "xp_bind_jump") : null)
                    .setConfirm(SOCommonUtil.S(this, "xp_confirm"))
                    .setContentGravity(Gravity.CENTER_VERTICAL)
                    .setCancelable(false)
                    .setLargeWidth(true)
                    .setXiPuDialogCallback(new XiPuDialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Skip stores the flag under this key and then proceeds as if
                            // everything were granted.
                            SPUtil.getInstance().put("xp_jump_permissions", true);
                            dialog.dismiss();
                            allPermissionsGranted();
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Re-armed so obtainPermissions performs a fresh check of both stages,
                            // starting with the required list.
                            isRequireCheck = true;
                            obtainPermissions();
                        }
                    })
                    .build();
        }

        mMissingPermissionDialog.show();
    }

    /**
     * 启动应用的设置
     */
    public void openAppDetails(List<String> missingPermissions) {
        StringBuilder builder = new StringBuilder();
        String permissionNames = PermissionUtils.getInstance().getPermissionNames(missingPermissions);
        // The message is help text 1, then settings text 1, the permission names and settings text
        // 2.
        builder.append(SOCommonUtil.S(this, "xp_string_help_text1") + SOCommonUtil.S(this, "xp_permission_setting1"))
                .append(permissionNames)
                .append(SOCommonUtil.S(this, "xp_permission_setting2"));


        boolean isShow = false;
        try {
            if (ParamUtil.getPolicyModel().getIs_show() == 1) {
                isShow = true;
            } else {
                isShow = false;
            }
        } catch (Exception e) {
            isShow = false;
        }


        if (mOpenAppDetailsDialog == null || !mOpenAppDetailsDialog.isShowing()) {
            mOpenAppDetailsDialog = new XiPuDialog.Builder(this)
                    .setTitleContent(SOCommonUtil.S(this, "xp_help"))
                    .setContent(builder.toString())
                    .setCancel(isShow ? SOCommonUtil.S(this, "xp_bind_jump") : null)
                    .setConfirm(SOCommonUtil.S(this, "xp_permission_to_setting"))
                    .setContentGravity(Gravity.CENTER_VERTICAL)
                    .setCancelable(false)
                    .setLargeWidth(true)
                    .setXiPuDialogCallback(new XiPuDialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SPUtil.getInstance().put("xp_jump_permissions", true);
                            dialog.dismiss();
                            allPermissionsGranted();
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            // Re-armed so that when the user returns from the settings page,
                            // onResume checks again. The dialog is already dismissed, so onResume
                            // is not blocked.
                            isRequireCheck = true;
                            startAppPermissionsSettings();
                        }
                    }).build();
        }

        mOpenAppDetailsDialog.show();
    }

    // 启动应用设置权限
    private void startAppPermissionsSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI points the details screen at this app rather than another one.
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
