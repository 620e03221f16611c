/*
 * Logs register and next-day events together with the app id, app name and channel from the config
 * file; no network request is made.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;

import com.startobj.util.log.SOLogUtil;

/**
 * 快手转化上报。快手的SDK不在本工程中：此处是它的简单替身，只按配置的ID记录事件日志。
 */
public class KSUtils {
    private static final String TAG = KSUtils.class.getName();
    private static KSUtils mInstance;

    public static KSUtils getInstance() {
        if (mInstance == null) {
            mInstance = new KSUtils();
        }
        return mInstance;
    }

    public void initKSConfig(Activity activity) {
        log("init");
    }

    public String getKSAppid(Context context) {
        // Each value is read from xp_config.properties through ParamUtil and is empty when the key
        // is missing.
        return ParamUtil.getConfigValue("ks_appid");
    }

    public String getKSAppName(Context context) {
        return ParamUtil.getConfigValue("ks_appname");
    }

    public String getKSChannel(Context context) {
        return ParamUtil.getConfigValue("ks_channel");
    }

    public void onRegister() {
        log("register");
    }

    public void onNextDayStay() {
        log("nextDayStay");
    }

    private void log(String event) {
        // Null contexts are passed because the getters look only at the config.
        SOLogUtil.d(TAG, "ks " + event + " appid=" + getKSAppid(null) + " appname=" + getKSAppName(null)
                + " channel=" + getKSChannel(null));
    }
}
