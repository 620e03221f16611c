/*
 * Queues activation and login reports to the HIO endpoints, both built from the common parameters
 * plus the app id.
 */
package com.valtavo.msdk.util;

import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

/**
 * HIO数据上报（配置 ysdk_report 开启时）
 */
public class HIOUtils {
    private static HIOUtils mInstance;

    public static HIOUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HIOUtils();
        }
        return mInstance;
    }

    public void hioActivate() {
        NetworkUtil.getInstance().report(XiPuConfigInfo.REPORT_HIO_ACTIVATE_URL, params());
    }

    public void hioLogin() {
        HashMap<String, String> params = params();
        // Login adds the current access token, which is an empty string when no user or no token
        // is set.
        params.put("accesstoken", ParamUtil.getAccessToken());
        NetworkUtil.getInstance().report(XiPuConfigInfo.REPORT_HIO_LOGIN_URL, params);
    }

    private HashMap<String, String> params() {
        // The common params are taken from the activity held in XiPuUtil.mActivity.
        HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
        params.put("app_id", ParamUtil.getAppID());
        return params;
    }
}
