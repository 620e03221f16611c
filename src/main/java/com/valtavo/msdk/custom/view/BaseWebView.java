/*
 * Sets up JavaScript and DOM storage once in the constructor, then routes navigation.
 * Agreement-scheme URLs become SDK actions chosen by their host, user-centre paths open native
 * dialogs, and other URLs load normally. Pay and close events go through a single XiPuWebCallback,
 * which the owner must set for those events to take effect. At most one file chooser callback is
 * held, and onActivityResult completes it.
 */
package com.valtavo.msdk.custom.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.callback.XiPuWebCurrentUrlCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * SDK 网页：处理 kwsdk:// 协议和用户中心的实名认证、绑定手机、修改密码页面，
 * 把当前地址、文件选择和全屏视频交给回调。
 */
public class BaseWebView extends WebView {

    private XiPuWebCallback mXiPuWebCallback;
    private XiPuWebCurrentUrlCallback mXiPuWebCurrentUrlCallback;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Shared by the user-centre dialogs: cancel only closes the dialog, while confirm also raises
     * onViewRelease so that the window holding this page closes.
     */
    private final XiPuDialogCallback mDismissCallback = new XiPuDialogCallback() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(DialogInterface dialog) {
            dialog.dismiss();
            viewRelease();
        }
    };

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the WebView from loading the URL itself; false lets it load as usual.
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports every finished page except one with a null URL.
                if (mXiPuWebCurrentUrlCallback != null && url != null) {
                    mXiPuWebCurrentUrlCallback.onCurrentUrl(url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Without an event listener, returning false lets the WebView treat the chooser as
                // not handled.
                if (mXiPuWebCallback == null) return false;
                if (mFilePathCallback != null) {
                    // Only one pending chooser is held, so an earlier one is answered with null
                    // rather than left waiting.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                // The request code matches the check in onActivityResult, which ignores every
                // other code.
                mXiPuWebCallback.onOpenFileChooser(fileChooserParams.createIntent(), XiPuConfigInfo.REQUESTCODE_WEBNOTIFY);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onHideCustomView();
                }
            }
        });
    }

    /**
     * Does nothing, and the url argument is ignored.
     */
    public void initDefaultUrl(String url) {
        // 设置已在构造时完成，页面由调用方 loadUrl 加载
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void addWebEventListener(XiPuWebCallback xiPuWebCallback) {
        mXiPuWebCallback = xiPuWebCallback;
    }

    public void addWebCurrentUrlListener(XiPuWebCurrentUrlCallback xiPuWebCurrentUrlCallback) {
        mXiPuWebCurrentUrlCallback = xiPuWebCurrentUrlCallback;
    }

    /**
     * 文件选择结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != XiPuConfigInfo.REQUESTCODE_WEBNOTIFY || mFilePathCallback == null) return;
        // A cancel or a result with no data becomes null, which tells the page that no file was
        // chosen; otherwise the single Uri from getData is wrapped in an array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so the next chooser starts without a stale callback.
        mFilePathCallback = null;
    }

    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        // For an agreement URL the host names the action, and the URL is always consumed, even
        // when the host is null or unknown.
        if (XiPuConfigInfo.AGREEMENT_SCHEME.equals(uri.getScheme())) {
            handleAgreement(uri.getHost(), url);
            return true;
        }
        String path = uri.getPath();
        if (path == null) return false;
        // 弹窗开在网页所在的页面上，否则会被全屏网页挡住
        Activity host = getContext() instanceof Activity ? (Activity) getContext() : XiPuUtil.mActivity;
        // getPath excludes the query, so a user-centre page matches by the end of its path
        // whatever parameters follow.
        if (path.endsWith(XiPuConfigInfo.AGREEMENT_IDENTITY)) {
            new XiPuIdentityDialog(host, mDismissCallback).show();
        } else if (path.endsWith(XiPuConfigInfo.AGREEMENT_BINDPHONE)) {
            new XiPuBindPhoneDialog(host, mDismissCallback).show();
        } else if (path.endsWith(XiPuConfigInfo.AGREEMENT_CHANGE_PASSWORD)) {
            new XiPuChangePawDialog(host, mDismissCallback).show();
        } else {
            return false;
        }
        return true;
    }

    private void handleAgreement(String agreement, String url) {
        if (agreement == null) return;
        switch (agreement) {
            case XiPuConfigInfo.AGREEMENT_CLOSE_WINDOW:
                viewRelease();
                break;
            // Logout clears login state first, then the game is told to switch, then this window
            // is released.
            case XiPuConfigInfo.AGREEMENT_SWITCH_ACCOUNT:
                XiPuSDK.getInstance().logout();
                XiPuSDK.getInstance().getCallback().changeAccount();
                viewRelease();
                break;
            case XiPuConfigInfo.AGREEMENT_REFRESH_WINDOW:
                reload();
                break;
            case XiPuConfigInfo.AGREEMENT_JUMP_URL:
                // Opens the full agreement URL through XiPuUtil.openUrl with false, unlike pay,
                // which passes true.
                XiPuUtil.openUrl(XiPuUtil.mActivity, url, false);
                break;
            default:
                // Without an event listener, pay agreements are consumed and dropped.
                if (mXiPuWebCallback != null) {
                    payAgreement(agreement, url);
                }
                break;
        }
    }

    private void payAgreement(String agreement, String url) {
        switch (agreement) {
            // All four result hosts lead to onPayDone; the actual payment outcome comes later from
            // XiPuSDK.checkPayResult.
            case XiPuConfigInfo.AGREEMENT_PAY_SUCCESS:
            case XiPuConfigInfo.AGREEMENT_PAY_FAILED:
            case XiPuConfigInfo.AGREEMENT_PAY_CANCEL:
            case XiPuConfigInfo.AGREEMENT_PAY_CONFIRM:
                mXiPuWebCallback.onPayDone();
                break;
            case XiPuConfigInfo.AGREEMENT_PAY_WAY_WECHAT:
                mXiPuWebCallback.onWxPay(url);
                break;
            case XiPuConfigInfo.AGREEMENT_PAY_WAY_ALIPAY:
                mXiPuWebCallback.onAliPay(url);
                break;
            case XiPuConfigInfo.AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN:
                mXiPuWebCallback.onUnPayHasPlugin(url);
                break;
            case XiPuConfigInfo.AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN:
                mXiPuWebCallback.onUnPayNoPlugin(url);
                break;
            default:
                break;
        }
    }

    /**
     * Without an event listener, close and release requests do nothing.
     */
    private void viewRelease() {
        if (mXiPuWebCallback != null) {
            mXiPuWebCallback.onViewRelease();
        }
    }
}
