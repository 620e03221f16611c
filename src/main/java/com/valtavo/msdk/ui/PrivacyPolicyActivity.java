/*
 * Shows the privacy policy in a centred panel built entirely in code, sized from the shorter
 * screen side. The panel holds a title bar whose cancel button steps back through web history, a
 * web view loading the policy URL, and buttons to disagree or agree. Disagreeing finishes every
 * activity tracked by ActivityUtils and exits the process. Agreeing clears the stored policy flag,
 * starts WelcomeActivity when the splash screen is enabled, and finishes. initView must run before
 * initListener, because the buttons it wires are created in getView.
 */
package com.valtavo.msdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuTitleViewCallBack;
import com.valtavo.msdk.callback.XiPuWebCurrentUrlCallback;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.util.ActivityUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;

public class PrivacyPolicyActivity extends XiPuBaseActivity {
    private static final String TAG = PrivacyPolicyActivity.class.getCanonicalName();

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;
    private TitleView mTitleView;
    private BaseWebView mWebView;
    private TextView mNo, mYes;

    @Override
    public void initView() {
        setContentView(getView());
        // Applies the window animation style that SOCommonUtil looks up by name.
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(this, "xp_dialog_animation"));
    }

    private View getView() {
        mRootLayout = new RelativeLayout(this);
        // 必须设置,否则背景层可点击
        mRootLayout.setClickable(true);

        //中间View
        mCenterLayout = new LinearLayout(this);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(this, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        int screenHeight = SODensityUtil.getScreenHeight(this);
        int screenWidth = SODensityUtil.getScreenWidth(this);

        SOLogUtil.d(TAG, "screenWidth: " + screenWidth);
        SOLogUtil.d(TAG, "screenHeight: " + screenHeight);
        int layoutWidth;
        int layoutHeight;
        // Both branches size the panel from the shorter side. For a 1080x1920 portrait screen the
        // panel is 961 wide (1080 * 0.890) and 786 high (1080 * 0.728); in landscape the height is
        // used instead.
        if (screenHeight > screenWidth) {
            //竖屏模式
            layoutWidth = (int) (screenWidth * 0.890);
            layoutHeight = (int) (screenWidth * 0.728);
        } else {
            //横屏模式
            layoutWidth = (int) (screenHeight * 0.890);
            layoutHeight = (int) (screenHeight * 0.728);
        }

        int margin = 0;
        int padding = 0;
        int titleWidth, titleHeight;
        titleWidth = layoutWidth;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(params);

        //标题栏布局
        View bgView = new View(this);
        bgView.setBackgroundResource(SOCommonUtil.getRes4Dra(this, "xp_bg_login_top_view"));
        // The top strip is 4% of the panel height, for example 786 * 0.04 = 31 px.
        titleHeight = (int) (0.04 * layoutHeight);
        LinearLayout.LayoutParams blLayoutParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
        mCenterLayout.addView(bgView, blLayoutParams);

        // The title's cancel button acts as a back button for the web view and hides itself once
        // no earlier page remains.
        mTitleView = new TitleView(this)
                .setShowCancel(true)
                .setTitle(ParamUtil.getPolicyModel().getTitle())
                .setLayoutWidth(layoutWidth)
                .setLayoutHeight(layoutHeight)
                .setTitleViewListener(new XiPuTitleViewCallBack() {
                    @Override
                    public void onCancel() {
                        if (mWebView != null && mWebView.canGoBack()) {
                            mWebView.goBack();
                            if (!mWebView.canGoBack() && mTitleView.getCancelLayout() != null) {
                                mTitleView.getCancelLayout().setVisibility(View.GONE);
                            }
                        }
                    }
                }).build();


        // Hidden at first because the view starts on the policy URL, where there is nothing to go
        // back to.
        if (mTitleView.getCancelLayout() != null) {
            mTitleView.getCancelLayout().setVisibility(View.GONE);
        }


        mCenterLayout.addView(mTitleView);

        //标题栏底部横线
        View horView = new View(this);
        horView.setBackgroundColor(Color.parseColor("#EAEAEA"));
        // A divider one pixel high under the title.
        LinearLayout.LayoutParams horLayParam = new LinearLayout.LayoutParams(titleWidth, 1);
        horLayParam.bottomMargin = (int) (0.044 * layoutHeight);
        mCenterLayout.addView(horView, horLayParam);

        // The variable named padding holds a width here: 0.826 * 961 = 793 px for the web view.
        // margin is 0.084 * 786 = 66 px, used later below the buttons.
        padding = (int) (0.826 * layoutWidth);
        margin = (int) (0.084 * layoutHeight);

        //webView
        mWebView = new BaseWebView(this);
        // With a height of 0 and a weight of 1, the web view takes whatever vertical space the
        // other rows leave.
        LinearLayout.LayoutParams mWebViewParams = new LinearLayout.LayoutParams(padding, 0);
        mWebViewParams.weight = 1;
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        // The default font scales with the panel, for example 0.012 * 961 = 11.
        mWebView.getSettings().setDefaultFontSize((int) (0.012 * layoutWidth));
        // The same policy URL is given as the default and then loaded.
        mWebView.initDefaultUrl(ParamUtil.getPolicyModel().getUrl());
        mWebView.loadUrl(ParamUtil.getPolicyModel().getUrl());
        mWebView.addWebCurrentUrlListener(new XiPuWebCurrentUrlCallback() {
            @Override
            public void onCurrentUrl(String url) {
                if (mTitleView != null && mTitleView.getCancelLayout() != null) {
                    // The cancel button shows on any page other than the policy URL itself, so
                    // links followed inside the policy can be backed out of.
                    if (url.equals(ParamUtil.getPolicyModel().getUrl())) {
                        mTitleView.getCancelLayout().setVisibility(View.GONE);
                    } else {
                        mTitleView.getCancelLayout().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mCenterLayout.addView(mWebView, mWebViewParams);

        //取消 确定布局
        LinearLayout infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 14.6% of the panel height, for example 786 * 0.146 = 114 px.
        padding = (int) (0.146 * layoutHeight);
        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams((int) (0.826 * layoutWidth), padding);
        infoLayoutParams.topMargin = (int) (0.044 * layoutHeight);
        infoLayoutParams.bottomMargin = margin;
        mCenterLayout.addView(infoLayout, infoLayoutParams);

        //不同意
        mNo = new TextView(this);
        mNo.setPadding(0, 0, 0, 0);
        mNo.setIncludeFontPadding(false);
        mNo.setGravity(Gravity.CENTER);
        mNo.setText(SOCommonUtil.S(this, "xp_rule_no_agree"));
        // Text size is in raw pixels derived from the panel width, for example 0.042 * 961 = 40
        // px.
        mNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.042 * layoutWidth));
        mNo.setTextColor(Color.parseColor("#df3435"));
        mNo.setBackgroundResource(SOCommonUtil.getRes4Dra(this, "xp_policy_bg_no"));
        padding = (int) (0.146 * layoutHeight);
        // Both buttons have a width of 0 and a weight of 1, so they split the row equally, apart
        // from the agree button's left margin.
        LinearLayout.LayoutParams canLayParam = new LinearLayout.LayoutParams(0, padding);
        canLayParam.weight = 1;
        infoLayout.addView(mNo, canLayParam);
        //同意
        mYes = new TextView(this);
        mYes.setPadding(0, 0, 0, 0);
        mYes.setIncludeFontPadding(false);
        mYes.setGravity(Gravity.CENTER);
        mYes.setText(SOCommonUtil.S(this, "xp_rule_agree"));
        mYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.042 * layoutWidth));
        mYes.setTextColor(Color.parseColor("#FFFFFF"));
        mYes.setBackgroundResource(SOCommonUtil.getRes4Dra(this, "xp_policy_bg_yes"));
        padding = (int) (0.146 * layoutHeight);
        LinearLayout.LayoutParams yesLayParam = new LinearLayout.LayoutParams(0, padding);
        yesLayParam.weight = 1;
        // The gap is 0.0778 * 961 = 74 px.
        yesLayParam.leftMargin = (int) (0.0778 * layoutWidth);
        infoLayout.addView(mYes, yesLayParam);

        mRootLayout.addView(mCenterLayout);

        return mRootLayout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initExecute() {

    }

    @Override
    public void initListener() {
        mNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tracked activity is finished before the process exits with status 0.
                ActivityUtils.getInstance().finishAll();
                System.exit(0);
            }
        });
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the show-policy value stored through SPUtil.
                SPUtil.setShowPolicy(PrivacyPolicyActivity.this, false);
                if (ParamUtil.isUseSplash()) {
                    //进入闪屏页
                    Intent intent = new Intent(PrivacyPolicyActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void releaseView() {
        // Detaches the built views so the tree is dropped with the activity.
        if (mRootLayout != null) {
            mRootLayout.removeAllViews();
        }

        mRootLayout = null;
    }

    /**
     * Does nothing and does not call super, so the back key cannot close the panel.
     */
    @Override
    public void onBackPressed() {
        //不允许返回键取消
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume so the system bars stay hidden after returning to the app.
        SystemUiUtils.getInstance().hideSystemUi(this);
    }
}
