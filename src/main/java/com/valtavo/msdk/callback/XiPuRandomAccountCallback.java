/*
 * Reports either a username and password pair, or an error message.
 */
package com.valtavo.msdk.callback;

public interface XiPuRandomAccountCallback {
    void onSuccess(String username, String password);

    void onFailed(String errorMsg);
}
