/*
 * Sends a register conversion report through NetworkUtil's queued reporter, and at init logs the
 * action-set ID read from config.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

/**
 * 广点通转化上报：注册事件上报到 REPORT_GDT_REGISTER_URL。广点通自己的SDK初始化不在本工程中，只记录日志。
 */
public class GDTUtils {
    private static final String TAG = GDTUtils.class.getName();
    private static GDTUtils mInstance;

    public static GDTUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GDTUtils();
        }
        return mInstance;
    }

    public void init(Application application) {
        SOLogUtil.d(TAG, "gdt init useractionsetid=" + getUserActionSetID(application));
    }

    public String getUserActionSetID(Context context) {
        return ParamUtil.getConfigValue("gdt_useractionsetid");
    }

    public String getAppSecretKey(Context context) {
        return ParamUtil.getConfigValue("gdt_appsecretkey");
    }

    public void gdtRegister(Activity activity) {
        // Common params (device kid, platform, SDK version, channel), plus the app id, the current
        // user's openid and the action-set ID.
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        // Requires a logged-in user, since the current UserModel is read directly.
        params.put("openid", ParamUtil.getUserModel().getOpenid());
        params.put("user_action_set_id", getUserActionSetID(activity));
        // Returns at once; the request runs later on the SDK request thread, and its outcome is
        // only logged.
        NetworkUtil.getInstance().report(XiPuConfigInfo.REPORT_GDT_REGISTER_URL, params);
    }
}
