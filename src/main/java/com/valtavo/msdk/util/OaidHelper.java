/*
 * Writes a debug log of the OAID held by ParamUtil, whose getter always returns an empty string;
 * nothing is read from the device.
 */
package com.valtavo.msdk.util;

import android.content.Context;

import com.startobj.util.log.SOLogUtil;

/**
 * 设备OAID。设备的OAID服务（通信院SDK）不在本工程中：此处是它的简单替身，只记录日志，OAID保持为空。
 */
public class OaidHelper {
    private static final String TAG = OaidHelper.class.getName();

    public void getDeviceOaid(Context context) {
        SOLogUtil.d(TAG, "oaid service not available, oaid=" + ParamUtil.getOaid());
    }
}
