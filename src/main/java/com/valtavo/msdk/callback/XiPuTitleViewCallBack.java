/*
 * Single no-argument cancel hook for whoever owns a title view.
 */
package com.valtavo.msdk.callback;

public interface XiPuTitleViewCallBack {
    void onCancel();
}
