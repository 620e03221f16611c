/*
 * Full-screen side dialog split into a menu column, a web view and a transparent strip that closes
 * it. loadDefaultUrl fills the column from ParamUtil's menu list, and each item tap loads that
 * item's URL with the session parameters appended. The web view's pay-done and release events
 * dismiss the dialog, and file chooser intents are started from XiPuUtil.mActivity.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SORequestParams;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.adapter.RedEnvelopeAdapter;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包菜单球的侧边弹窗：左侧是登录返回的 center 菜单，右侧网页显示选中的菜单项
 */
public class XiPuRedNavigateDialog extends Dialog {
    /**
     * Fallback page for a menu item with an empty URL, or when there are no menu items.
     */
    private static final String ERROR_URL = "file:///android_asset/xp_error.html";
    private Context mContext;
    private BaseWebView mWebView;
    private ListView mMenuListView;
    private RedEnvelopeAdapter mAdapter;
    /**
     * The adapter calls this on an item tap; the URL goes through buildUrl, so an empty one shows
     * the error page.
     */
    private RedEnvelopeAdapter.ItemClickListener mItemClickListener = new RedEnvelopeAdapter.ItemClickListener() {
        @Override
        public void onItemClick(BallMenuModel model) {
            mWebView.loadUrl(buildUrl(model.getUrl()));
        }
    };

    public XiPuRedNavigateDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(initView());
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext, "xp_navigate_animation"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setDimAmount(0.0f);
        // Runs after initView because it needs mWebView, mMenuListView and mAdapter to exist.
        loadDefaultUrl();
    }

    private View initView() {
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The menu column is a quarter of the shorter screen side, e.g. 1080 x 2340 gives 1080 / 4
        // = 270 px, whatever the orientation.
        int minLength = Math.min(SODensityUtil.getScreenWidth(mContext), SODensityUtil.getScreenHeight(mContext));
        mMenuListView = new ListView(mContext);
        mMenuListView.setBackgroundColor(Color.parseColor("#2b2b2b"));
        mMenuListView.setDivider(null);
        mMenuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rootLayout.addView(mMenuListView, new LinearLayout.LayoutParams(minLength / 4, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new BaseWebView(mContext);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.addWebEventListener(new XiPuWebCallback() {
            @Override
            public void onPayDone() {
                dismiss();
            }

            @Override
            public void onWxPay(String s) {
            }

            @Override
            public void onAliPay(String s) {
            }

            @Override
            public void onUnPayHasPlugin(String s) {
            }

            @Override
            public void onUnPayNoPlugin(String s) {
            }

            @Override
            public void onViewRelease() {
                dismiss();
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
            }

            @Override
            public void onOpenFileChooser(Intent intent, int requestCode) {
                // The result reaches that Activity's onActivityResult and must be handed to
                // BaseWebView.onActivityResult before the page receives the file.
                XiPuUtil.mActivity.startActivityForResult(intent, requestCode);
            }
        });
        // Width 0 with weights splits the space left after the menu 7:3, e.g. 2340 - 270 = 2070 px
        // gives 1449 px of web view and 621 px of close strip.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.weight = 0.7f;
        rootLayout.addView(mWebView, webParams);

        // 弹窗外的透明区域，点击关闭
        View outside = new View(mContext);
        outside.setClickable(true);
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams outsideParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        outsideParams.weight = 0.3f;
        rootLayout.addView(outside, outsideParams);

        // Created here but only bound to the list in loadDefaultUrl.
        mAdapter = new RedEnvelopeAdapter(mContext);
        return rootLayout;
    }

    /**
     * Appends common params, app_id and the current access token; "&" is used when the URL already
     * has a query, e.g. ".../menu?x=1", and "?" otherwise.
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) return ERROR_URL;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ParamUtil.getCommonParams(mContext));
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccessToken());
        return url + (url.contains("?") ? "&" : "?") + new SORequestParams(url, params).getParamsStr();
    }

    /**
     * 按当前登录的菜单刷新列表，选中第一个并加载它；没有菜单时显示错误页
     */
    public void loadDefaultUrl() {
        // Before onCreate the views do not exist, so the call is ignored; afterwards it can be
        // called again to reflect a new menu list.
        if (mWebView == null) return;
        List<BallMenuModel> menuList = ParamUtil.getMenuModelList();
        // A null list is treated as empty, which leads to the error page below.
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        mAdapter.setListData(menuList, mItemClickListener);
        mMenuListView.setAdapter(mAdapter);
        if (menuList.size() > 0) {
            // With items present, this method does not load the web view itself; it only marks
            // position 0 as selected in the adapter.
            mAdapter.setFirstSelectPosition(0);
        } else {
            mWebView.loadUrl(ERROR_URL);
        }
    }

    public BaseWebView getWebView() {
        return mWebView;
    }

    @Override
    public void show() {
        try {
            // System bars are hidden before showing; any exception from either step is swallowed
            // and leaves the dialog unshown.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {
        }
    }
}
