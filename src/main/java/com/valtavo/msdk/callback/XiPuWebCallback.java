/*
 * Events BaseWebView raises: agreement-scheme pay results and pay-way links, close requests,
 * full-screen video show and hide, and file chooser intents that the host must start for a result.
 */
package com.valtavo.msdk.callback;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * 网页协议事件回调
 */
public interface XiPuWebCallback {
    void onPayDone();

    void onWxPay(String url);

    void onAliPay(String url);

    void onUnPayHasPlugin(String url);

    void onUnPayNoPlugin(String url);

    void onViewRelease();

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onOpenFileChooser(Intent intent, int requestCode);
}
