/*
 * Game-side receiver of results; XiPuSDK calls exit and the pay methods, and BaseWebView calls
 * changeAccount.
 */
package com.valtavo.msdk.callback;

import java.util.HashMap;

/**
 * SDK回调：登录、切换账号、退出、支付结果
 */
public interface XiPuSDKCallback {
    void loginSuccess(HashMap<String, Object> map);

    void changeAccount();

    void exit();

    void paySuccess();

    void payFailure(String message);
}
