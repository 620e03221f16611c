/*
 * Writes a debug log line for each conversion event, tagged with the action-set ID read from the
 * config file; nothing is sent over the network.
 */
package com.valtavo.msdk.util;

import android.app.Application;
import android.content.Context;

import com.startobj.util.log.SOLogUtil;

/**
 * 百度转化上报。百度的SDK不在本工程中：此处是它的简单替身，只按配置的ID记录事件日志。
 */
public class BaiDuUtils {
    private static final String TAG = BaiDuUtils.class.getName();
    private static BaiDuUtils mInstance;

    public static BaiDuUtils getInstance() {
        if (mInstance == null) {
            mInstance = new BaiDuUtils();
        }
        return mInstance;
    }

    public void init(Application application) {
        log("init");
    }

    public void grantPermissions() {
        log("grantPermissions");
    }

    public String getUserActionSetID(Context context) {
        // Both IDs come from xp_config.properties through ParamUtil and are empty strings when the
        // key is absent.
        return ParamUtil.getConfigValue("baidu_useractionsetid");
    }

    public String getAppSecretKey(Context context) {
        return ParamUtil.getConfigValue("baidu_appsecretkey");
    }

    public void baiduRegister() {
        log("register");
    }

    public void baiduLogin() {
        log("login");
    }

    private void log(String event) {
        // Passing null works here because getUserActionSetID looks only at the config.
        SOLogUtil.d(TAG, "baidu " + event + " useractionsetid=" + getUserActionSetID(null));
    }
}
