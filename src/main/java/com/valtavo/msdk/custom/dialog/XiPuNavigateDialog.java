/*
 * Shows a full-screen dialog, anchored left, that splits its width between a web view and a side
 * area that closes the dialog when tapped. The split comes from the configured web view scale. In
 * onCreate the layout is inflated, then initView sizes the panels, builds the start URL and hands
 * it to initWebView, which registers page callbacks and loads the page. A pay-done or view-release
 * event from the page, or a tap on the side area, dismisses the dialog, and file chooser requests
 * are passed to the shared activity. When no open URL is configured, a bundled error page is
 * loaded instead.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuNavigateDialog extends Dialog {
    private Context mContext;
    private LinearLayout mOutInside, mOutInsideView;
    private BaseWebView mWebView;
    private String mDefaultUrl;
    private static final String TAG = XiPuNavigateDialog.class.getName();

    public XiPuNavigateDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before the content is set, so the window is laid out
        // without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_navigate"));
        // initView must run first because initListener attaches a listener to mOutInside, which
        // initView looks up.
        initView();
        initListener();
        initWindows();
    }

    /**
     * Reads mDefaultUrl, so it must run after initUrl has filled it in; initView keeps that order.
     */
    private void initWebView() {
        mWebView.addWebEventListener(new XiPuWebCallback() {
            @Override
            public void onPayDone() {
                //支付完成
                payDone();
            }

            @Override
            public void onWxPay(String s) {
                //微信支付
            }

            @Override
            public void onAliPay(String s) {
                //支付宝支付
            }

            @Override
            public void onUnPayHasPlugin(String s) {
                //银联支付
            }

            @Override
            public void onUnPayNoPlugin(String s) {
                //银联支付
            }

            @Override
            public void onViewRelease() {
                //离开游戏中心
                dismiss();
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                //全屏视频
            }

            @Override
            public void onHideCustomView() {
                //隐藏全屏窗口
            }

            @Override
            public void onOpenFileChooser(Intent intent, int requestCode) {
                // A dialog cannot receive activity results, so the chooser is started from the
                // shared activity and the result returns there.
                XiPuUtil.mActivity.startActivityForResult(intent, requestCode);
            }
        });
        // 只输出不带参数的地址，参数中含有 accesstoken
        SOLogUtil.d(TAG, "mUrl: " + mDefaultUrl.split("\\?")[0]);
        // The base URL is registered with the web view before the first load of the same URL.
        mWebView.initDefaultUrl(mDefaultUrl);
        mWebView.loadUrl(mDefaultUrl);
    }

    public BaseWebView getWebView() {
        return mWebView;
    }

    /**
     * Appends the query string with "&" if the open URL already has a "?" and with "?" otherwise.
     * For example, "page" becomes "page?…" and "page?x=1" becomes "page?x=1&…". The added part
     * holds the common params, app_id and accesstoken. A missing config, missing ball config or
     * empty open URL all fall back to the bundled error page.
     */
    private void initUrl() {
        ConfigModel configModel = ParamUtil.getConfigModel();
        if (configModel != null && configModel.getBall_config() != null && !TextUtils.isEmpty(configModel.getBall_config().getOpen_Url())) {
            mDefaultUrl = configModel.getBall_config().getOpen_Url();
            HashMap<String, String> params = new HashMap<>();
            params.putAll(ParamUtil.getCommonParams(mContext));
            params.put("app_id", ParamUtil.getAppID());
            params.put("accesstoken", ParamUtil.getAccessToken());
            if (!TextUtils.isEmpty(mDefaultUrl)) {
                SORequestParams requestParams = new SORequestParams(mDefaultUrl, params);
                mDefaultUrl = mDefaultUrl + (mDefaultUrl.contains("?") ? "&" : "?") + requestParams.getParamsStr();
            } else {
                mDefaultUrl = "file:///android_asset/xp_error.html";
            }
        } else {
            mDefaultUrl = "file:///android_asset/xp_error.html";
        }
    }

    /**
     * Reloads the built URL, for example to return to the start page. It does nothing until
     * onCreate has looked up the web view.
     */
    public void loadDefaultUrl() {
        if (mWebView != null) {
            mWebView.loadUrl(mDefaultUrl);
        }
    }

    private void initWindows() {
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext, "xp_navigate_animation")); // 添加动画
        // A MATCH_PARENT size with left gravity makes the window fill the screen; a dim amount of
        // 0 leaves whatever is behind it undarkened.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setDimAmount(0.0f);
    }

    private void initListener() {
        mOutInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        mOutInside = (LinearLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_outinside"));
        mOutInsideView = (LinearLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_out_inside_view"));
        mWebView = (BaseWebView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_webview"));
        // The side strip is sized from the shorter screen side. On a 1080x1920 screen, in either
        // orientation, viewHeight is 1080/5 = 216 and the strip is 216/4 = 54 wide.
        int height = SODensityUtil.getScreenHeight(mContext);
        int width = SODensityUtil.getScreenWidth(mContext);
        int viewHeight;
        if (height > width) {
            viewHeight = width / 5;
        } else {
            viewHeight = height / 5;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewHeight / 4, viewHeight);
        mOutInsideView.setLayoutParams(params);
        mOutInsideView.setAlpha(0.8f);
        ConfigModel configModel = ParamUtil.getConfigModel();
        // Both panels get width 0 and share the row by weight. For example, a scale of 0.7 gives
        // the web view 0.7 of the width and the side area 0.3. Without a ball config, the sizes
        // from the layout file are kept.
        if (configModel != null && configModel.getBall_config() != null) {
            LinearLayout.LayoutParams webViewPrams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewPrams.weight = configModel.getBall_config().getWebview_scale();
            mWebView.setLayoutParams(webViewPrams);
            LinearLayout.LayoutParams propsPrams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            propsPrams.weight = 1-configModel.getBall_config().getWebview_scale();
            mOutInside.setLayoutParams(propsPrams);
        }
        // initUrl must come before initWebView, which reads and loads mDefaultUrl.
        initUrl();
        initWebView();
    }

    private void payDone() {
        dismiss();
    }

    /**
     * System UI is hidden before showing. Any exception from either step is caught and ignored, so
     * the dialog then simply does not appear.
     */
    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {
        }
    }
}
