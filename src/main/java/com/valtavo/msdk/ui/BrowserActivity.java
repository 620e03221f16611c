/*
 * Shows a page in an in-app web view with an optional close bar and turns the web view's events
 * into page actions. initData reads the URL and close-bar flag from the launching Intent, initView
 * builds the layout and loads the URL, and initListener wires the close bar and web callbacks, so
 * they must run in that order. Leaving through the close bar, through back with no history left,
 * or on payment completion finishes the page and asks XiPuSDK to check the payment result;
 * releaseView destroys the web view.
 */
package com.valtavo.msdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.view.BaseWebView;

/**
 * SDK内置浏览器（用户中心、支付页等）。extra: url 页面地址，is_close_view 是否显示关闭按钮
 */
public class BrowserActivity extends XiPuBaseActivity {
    private FrameLayout mRootLayout;
    private BaseWebView mWebView;
    private TextView mClose;
    private View mCustomView;
    private String mUrl;
    private boolean isCloseView;

    @Override
    public void initExecute() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both extras may be missing: the URL is then null and the close bar stays hidden.
        mUrl = getIntent().getStringExtra("url");
        isCloseView = getIntent().getBooleanExtra("is_close_view", false);
    }

    @Override
    public void initView() {
        mRootLayout = new FrameLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mClose = new TextView(this);
        mClose.setText(SOCommonUtil.S(this, "xp_close"));
        mClose.setTextColor(Color.parseColor("#df3435"));
        mClose.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mClose.setPadding(0, 20, 30, 20);
        mClose.setVisibility(isCloseView ? View.VISIBLE : View.GONE);
        content.addView(mClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebView = new BaseWebView(this);
        // Zero height with weight 1 lets the web view take all the height left under the close
        // bar.
        content.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRootLayout.addView(content);
        setContentView(mRootLayout);
        mWebView.initDefaultUrl(mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mWebView.addWebEventListener(new XiPuWebCallback() {
            @Override
            public void onPayDone() {
                // The page is closed before the result check, the same order as on the close-bar
                // and back-key paths.
                finish();
                XiPuSDK.getInstance().checkPayResult();
            }

            @Override
            public void onWxPay(String url) {
                // Payment links of these kinds are not loaded in this web view; they go to
                // whatever installed app handles them.
                openExternal(url);
            }

            @Override
            public void onAliPay(String url) {
                openExternal(url);
            }

            @Override
            public void onUnPayHasPlugin(String url) {
                openExternal(url);
            }

            @Override
            public void onUnPayNoPlugin(String url) {
                openExternal(url);
            }

            @Override
            public void onViewRelease() {
                finish();
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Added last to the FrameLayout, the view is drawn over the whole page until
                // onHideCustomView removes it.
                mCustomView = view;
                mRootLayout.addView(view);
            }

            @Override
            public void onHideCustomView() {
                mRootLayout.removeView(mCustomView);
                mCustomView = null;
            }

            @Override
            public void onOpenFileChooser(Intent intent, int requestCode) {
                // The chosen file comes back through onActivityResult, which forwards it to the
                // web view.
                startActivityForResult(intent, requestCode);
            }
        });
    }

    // 第三方支付交给系统打开
    private void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (Exception e) {
            // If no app can open the link, the exception is only printed and this page stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finish();
            XiPuSDK.getInstance().checkPayResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the page only when there is nothing left to
        // go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
            XiPuSDK.getInstance().checkPayResult();
        }
    }

    @Override
    public void releaseView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
