/*
 * Records the UC conversion events init, activate and register only as debug log lines that carry
 * the UC app id, name and channel read from ParamUtil. None of its methods does anything else, and
 * init does not use the Application passed to it.
 */
package com.valtavo.msdk.util;

import android.app.Application;

import com.startobj.util.log.SOLogUtil;

/**
 * UC转化上报。UC的SDK不在本工程中：此处是它的简单替身，只按配置的ID记录事件日志。
 */
public class UCUtils {
    private static final String TAG = UCUtils.class.getName();
    private static UCUtils mInstance;

    public static UCUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UCUtils();
        }
        return mInstance;
    }

    public void init(Application application) {
        log("init");
    }

    public void ucActivate() {
        log("activate");
    }

    public void ucRegister() {
        log("register");
    }

    private void log(String event) {
        SOLogUtil.d(TAG, "uc " + event + " appid=" + ParamUtil.getUCAppId() + " appname=" + ParamUtil.getUCAppName()
                + " channel=" + ParamUtil.getUCAppChannel());
    }
}
