/*
 * Receives each URL that BaseWebView reports when a page finishes loading.
 */
package com.valtavo.msdk.callback;

public interface XiPuWebCurrentUrlCallback {
    void onCurrentUrl(String url);
}
