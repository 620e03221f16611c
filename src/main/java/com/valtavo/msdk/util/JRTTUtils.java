/*
 * Logs the configured aid, app name and channel at init, and queues a register report that carries
 * the user's openid and the aid.
 */
package com.valtavo.msdk.util;

import android.app.Activity;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

/**
 * 今日头条转化上报：注册事件上报到 REPORT_JRTT_REGISTER_URL。头条自己的SDK初始化不在本工程中，只记录日志。
 */
public class JRTTUtils {
    private static final String TAG = JRTTUtils.class.getName();
    private static JRTTUtils mInstance;

    public static JRTTUtils getInstance() {
        if (mInstance == null) {
            mInstance = new JRTTUtils();
        }
        return mInstance;
    }

    public void initRangersAppLog(Activity activity) {
        SOLogUtil.d(TAG, "jrtt init aid=" + ParamUtil.getJrttAid() + " appname=" + ParamUtil.getJrttAppName()
                + " channel=" + ParamUtil.getJrttChannel());
    }

    public void jrttRegister(Activity activity) {
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        // Like GDTUtils, this reads the current user directly, so it needs a completed login.
        params.put("openid", ParamUtil.getUserModel().getOpenid());
        params.put("aid", ParamUtil.getJrttAid());
        // Sent asynchronously on the SDK request queue; failures are only logged.
        NetworkUtil.getInstance().report(XiPuConfigInfo.REPORT_JRTT_REGISTER_URL, params);
    }
}
