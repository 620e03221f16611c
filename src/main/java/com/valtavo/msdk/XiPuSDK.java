/*
 * Singleton entry point the game calls. welcome shows the privacy page or a splash and always
 * fetches the policy config. init stores the callback and settings, fetches the app config, then
 * activates the device once. Role calls report to the server, pay creates an order and opens its
 * pay page, and checkPayResult queries that order once. Sending MSG_LOGIN_SUCCESS to getHandler
 * starts a 30-second identity heartbeat, and logout clears login state and stops it. Exit and
 * order queries use XiPuUtil.mActivity, which login sets, so they belong after login.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuExitDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.menu.XiPuMenuManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.PolicyModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.permission.PermissionsChecker;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.ui.PrivacyPolicyActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.HIOUtils;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * SDK入口
 */
public class XiPuSDK {
    private static final String TAG = XiPuSDK.class.getName();
    // 登录成功后启动心跳
    public static final int MSG_LOGIN_SUCCESS = 4066;
    /**
     * 30 * 1000 ms = 30 000 ms, so the heartbeat asks for identity status every 30 seconds.
     */
    private static final long HEARTBEAT_INTERVAL = 30 * 1000L;

    /**
     * Created lazily by getInstance; mOrderId lives on this one object between pay and
     * checkPayResult.
     */
    private static XiPuSDK mInstance;
    private Handler mHandler;
    /**
     * Order id from the last successful order request; checkPayResult consumes it and resets it to
     * null, so each order is queried at most once.
     */
    private String mOrderId;

    public static XiPuSDK getInstance() {
        if (mInstance == null) {
            synchronized (XiPuSDK.class) {
                if (mInstance == null) {
                    mInstance = new XiPuSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the callback that init stored through XiPuUtil.setCallback, so pay and exit results
     * reach the game only after init.
     */
    public XiPuSDKCallback getCallback() {
        return XiPuUtil.getCallback();
    }

    /**
     * Created on first use and bound to the main Looper, so handleMessage runs on the UI thread;
     * messages other than MSG_LOGIN_SUCCESS are ignored, and each MSG_LOGIN_SUCCESS calls
     * startHeartbeat again.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_LOGIN_SUCCESS) {
                        startHeartbeat();
                    }
                }
            };
        }
        return mHandler;
    }

    /**
     * 隐私政策（未同意时）或开屏LOGO；隐私政策配置每次启动都取（权限页的“跳过”按它显示）
     */
    public void welcome(final Activity activity, int seconds) {
        // Stored before WelcomeActivity can be started, so the screen picks up this duration.
        WelcomeActivity.setShowSeconds(seconds);
        final boolean showPolicy = SPUtil.isShowPolicy(activity);
        // The splash shows only when no policy prompt is due and splash is enabled; when the
        // policy is due, the policy page takes its place.
        if (!showPolicy && ParamUtil.isUseSplash()) {
            activity.startActivity(new Intent(activity, WelcomeActivity.class));
        }
        // PrivacyPolicyActivity starts only after the parsed model is stored, so the page can read
        // it; if onData never runs, the page is not shown.
        NetworkUtil.getInstance().request(activity, XiPuConfigInfo.PRIVACYPOLICY_URL, commonParams(activity), new NetworkUtil.DataCallback() {
            @Override
            public void onData(String data) {
                ParamUtil.setPolicyModel(JSON.parseObject(data, PolicyModel.class));
                if (showPolicy) {
                    activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                }
            }
        });
    }

    public void init(final Activity activity, XiPuSDKCallback callback, int screenType, String[] permissions) {
        // Order matters: XiPuUtil is initialised and the callback stored before any request, and
        // the screen type is set before orientation is applied.
        XiPuUtil.init(activity);
        XiPuUtil.setCallback(callback);
        ParamUtil.setScreenType(screenType);
        XiPuUtil.setRequestedOrientation(activity);
        ParamUtil.setNeedPermissionList(permissions);
        // Activation waits for the config response so that activate can read isYsdk_report; the
        // permission check below runs at once without waiting.
        NetworkUtil.getInstance().request(activity, XiPuConfigInfo.APPCONFIG_URL, commonParams(activity), new NetworkUtil.DataCallback() {
            @Override
            public void onData(String data) {
                ParamUtil.setConfigModel(JSON.parseObject(data, ConfigModel.class));
                activate(activity);
            }
        });
        // Once the permission page's skip flag is saved, init never opens that page again;
        // otherwise it opens when either the game's list or the SDK's own list lacks a permission.
        boolean jumped = (boolean) SPUtil.getInstance().get(XiPuConfigInfo.SP_JUMP_PERMISSIONS, false);
        PermissionsChecker checker = ParamUtil.getPermissionsChecker(activity);
        if (!jumped && (checker.lacksPermissions(ParamUtil.getNeedPermissionList())
                || checker.lacksPermissions(ParamUtil.getPermissionList()))) {
            activity.startActivity(new Intent(activity, PermissionsActivity.class));
        }
    }

    // 设备激活，只上报一次
    private void activate(Activity activity) {
        // The flag is written only in onData, so a request whose response never arrives leaves it
        // false and the next init tries again.
        if ((boolean) SPUtil.getInstance().get(XiPuConfigInfo.SP_ISACTIVATE, false)) {
            return;
        }
        NetworkUtil.getInstance().request(activity, XiPuConfigInfo.ACTIVATE_URL, commonParams(activity), new NetworkUtil.DataCallback() {
            @Override
            public void onData(String data) {
                SPUtil.getInstance().put(XiPuConfigInfo.SP_ISACTIVATE, true);
                // The null check covers a config response that parsed to null.
                if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isYsdk_report()) {
                    HIOUtils.getInstance().hioActivate();
                }
            }
        });
    }

    public void login(Activity activity) {
        XiPuUtil.mActivity = activity;
        new XiPuLoginDialog(activity).show();
    }

    public void createRole(Activity activity, RoleModel role) {
        reportRole(activity, XiPuConfigInfo.CREATEROLE_URL, role);
    }

    public void loginRole(Activity activity, RoleModel role) {
        // Stored before reporting so later code sees the current role; logout sets it back to
        // null.
        ParamUtil.setLoginRoleEntity(role);
        reportRole(activity, XiPuConfigInfo.LOGINROLE_URL, role);
    }

    public void upgradeRole(Activity activity, RoleModel role) {
        reportRole(activity, XiPuConfigInfo.ROLEUPGRADE_URL, role);
    }

    private void reportRole(Activity activity, String url, RoleModel role) {
        // report takes no callback, so the game gets no result from role reports.
        NetworkUtil.getInstance().report(url, roleParams(activity, role));
    }

    /**
     * Adds the token and role fields on top of commonParams; pay reuses this map, so an order
     * carries the same role fields plus pay_id and product_name.
     */
    private HashMap<String, String> roleParams(Activity activity, RoleModel role) {
        HashMap<String, String> params = commonParams(activity);
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("serverid", role.getServerid());
        params.put("servername", role.getServername());
        params.put("roleid", role.getRoleid());
        params.put("rolename", role.getRolename());
        params.put("rolelevel", role.getRolelevel());
        params.put("viplevel", role.getViplevel());
        params.put("remainder", role.getRemainder());
        return params;
    }

    /**
     * 下单后打开支付页面，页面以支付协议结束后由 checkPayResult 查询订单
     */
    public void pay(final Activity activity, RoleModel role, int payId, String productName) {
        HashMap<String, String> params = roleParams(activity, role);
        params.put("pay_id", String.valueOf(payId));
        params.put("product_name", productName);
        NetworkUtil.getInstance().request(activity, XiPuConfigInfo.MAKE_ORDER_URL, params, new NetworkUtil.DataCallback() {
            @Override
            public void onData(String data) throws Exception {
                XPJSONObject order = new XPJSONObject(data);
                // getStringDef yields an empty string for a missing key, never null, so
                // checkPayResult will still send a query once this has run.
                mOrderId = order.getStringDef("order_id");
                XiPuUtil.openUrl(activity, order.getStringDef("pay_url"), true);
            }

            @Override
            public void onError(String message) {
                // Only a failed order request reaches payFailure here; the payment outcome itself
                // comes from checkPayResult.
                getCallback().payFailure(message);
            }
        });
    }

    // 只有已支付的订单回调 paySuccess
    public void checkPayResult() {
        // Nothing to query when no order is pending or the order was already checked.
        if (mOrderId == null) {
            return;
        }
        HashMap<String, String> params = commonParams(XiPuUtil.mActivity);
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("order_id", mOrderId);
        // Cleared before the request, so a second call made while this query is in flight returns
        // at once.
        mOrderId = null;
        NetworkUtil.getInstance().request(XiPuUtil.mActivity, XiPuConfigInfo.QUERY_ORDER_URL, params, new NetworkUtil.DataCallback() {
            @Override
            public void onData(String data) throws Exception {
                // Only status "1" counts as paid; any other value, including a missing one read as
                // empty, reports failure with the localized xp_tip_pay_failed text.
                if ("1".equals(new XPJSONObject(data).getStringDef("status"))) {
                    getCallback().paySuccess();
                } else {
                    getCallback().payFailure(SOCommonUtil.S(XiPuUtil.mActivity, "xp_tip_pay_failed"));
                }
            }

            @Override
            public void onError(String message) {
                getCallback().payFailure(message);
            }
        });
    }

    /**
     * 注销：隐藏悬浮球，停止跑马灯、实名任务与心跳，清除登录状态（含公告、跑马灯、菜单）
     */
    public void logout() {
        // BaseWebView also calls this before changeAccount, so switching account runs the same
        // teardown.
        hideBallMenu();
        XiPuMarqueeManager.getInstance().setMarqueeStatus(false);
        ParamUtil.setIsStart(false);
        ParamUtil.setIsActivate(false);
        ParamUtil.setLoginRoleEntity(null);
        ParamUtil.setIsRunIdentityJob(false);
        // Stopping the heartbeat and nulling the user model both end identity polling; onHeartbeat
        // also returns early once the user model is null.
        XiPuThreadManager.getInstance().stopSDKHeartbeat();
        ParamUtil.setUserModel(null);
        ParamUtil.setAnnouncementModel(null);
        ParamUtil.setMarqueeModel(null);
        ParamUtil.setMenuModelList(null);
    }

    public void exitShow() {
        final Activity activity = XiPuUtil.mActivity;
        ConfigModel config = ParamUtil.getConfigModel();
        // The image dialog is used only when the config has a quit entry with a non-empty image;
        // otherwise, including before init's config arrives, the plain exit dialog is used. In
        // both, only confirm calls exit.
        if (config != null && config.getQuit() != null && !TextUtils.isEmpty(config.getQuit().getImage())) {
            new XiPuWithImageDialog.Builder(activity)
                    .setConfirm(SOCommonUtil.S(activity, "xp_delete_confirm"))
                    .setCancel(SOCommonUtil.S(activity, "xp_delete_cancel"))
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getCallback().exit();
                        }
                    })
                    .setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create(config.getQuit()).show();
        } else {
            new XiPuExitDialog(activity, new XiPuDialogCallback() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    getCallback().exit();
                }
            }).show();
        }
    }

    public void showBallMenu(Activity activity, int location) {
        XiPuMenuManager.getInstance().showSDKMenu(activity, location);
    }

    public void hideBallMenu() {
        XiPuMenuManager.getInstance().hideSDKMenu();
    }

    // 心跳：登录期间查询实名状态，已认证则保存并停止强制实名任务
    private void startHeartbeat() {
        // runSDKHeartbeat calls onHeartbeat at the interval from getIntervalMillis, which here is
        // 30 000 ms.
        XiPuThreadManager.getInstance().runSDKHeartbeat(new XiPuSDKHBP() {
            @Override
            public void onHeartbeat() {
                // With no logged-in user there is nothing to query; this covers ticks after
                // logout.
                if (ParamUtil.getUserModel() == null) {
                    return;
                }
                HashMap<String, String> params = commonParams(XiPuUtil.mActivity);
                params.put("accesstoken", ParamUtil.getAccessToken());
                try {
                    // Synchronous request; the element at index 1 of SOJsonMapper.fromJson's
                    // result is parsed as the data object.
                    String result = NetworkUtil.getInstance().requestSync(XiPuConfigInfo.QUERY_BINDIDENTITY_INFO, params);
                    String status = new XPJSONObject(SOJsonMapper.fromJson(result)[1]).getStringDef("identity_status");
                    // An empty or "0" status leaves state unchanged, so the next tick asks again;
                    // any other status is saved and the forced identity job is stopped.
                    if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
                        ParamUtil.setIdentityStatus(status);
                        ParamUtil.setIsRunIdentityJob(false);
                    }
                } catch (Exception e) {
                    // Errors are only logged, so one failed tick does not stop the ones after it.
                    SOLogUtil.e(TAG, "heartbeat Exception: " + e.getMessage());
                }
            }

            @Override
            public long getIntervalMillis() {
                return HEARTBEAT_INTERVAL;
            }
        });
    }

    //#############生命周期#############
    public void onCreate(Activity activity, Intent intent) {
    }

    /**
     * onCreate through onStop have empty bodies; only onDestroy and onActivityResult pass calls on
     * to the managers.
     */
    public void onStart() {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Stops the marquee and lets the menu and thread managers release their work when the host
     * Activity is destroyed.
     */
    public void onDestroy(Activity activity) {
        XiPuMarqueeManager.getInstance().setMarqueeStatus(false);
        XiPuMenuManager.getInstance().onDestroy();
        XiPuThreadManager.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the menu manager only, so any web page waiting on a chosen file
        // depends on that path.
        XiPuMenuManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every request here starts from ParamUtil's common params plus app_id; callers then add their
     * own keys to the returned map.
     */
    private HashMap<String, String> commonParams(Activity activity) {
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        return params;
    }
}
