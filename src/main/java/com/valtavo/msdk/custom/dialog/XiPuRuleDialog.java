/*
 * Shows a non-cancelable dialog with a title bar and a WebView that loads a URL supplied at
 * construction. The view tree is built in code when onCreate runs: a clickable full-screen root
 * holds a centred card sized to 89% by 72.8% of the shorter screen side. The title bar's cancel
 * callback dismisses the dialog, and it is the only way to close it. show() hides the system UI
 * before showing and ignores any exception.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuTitleViewCallBack;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.util.SystemUiUtils;

public class XiPuRuleDialog extends Dialog {
    private static final String TAG = XiPuRuleDialog.class.getName();

    private Activity mActivity;

    /**
     * Both fields are fixed at construction and read once when initView builds the title bar and
     * loads the page.
     */
    private String mTitleContent;
    private String mRuleUrl;

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;

    public XiPuRuleDialog(@NonNull Activity context, String title, String ruleUrl) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mActivity = context;
        mTitleContent = title;
        mRuleUrl = ruleUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        // The back key and outside touches are ignored, so only the title bar's cancel control
        // closes the dialog.
        setCancelable(false);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        mRootLayout.setClickable(true);

        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        int screenHeight = SODensityUtil.getScreenHeight(mActivity);
        int screenWidth = SODensityUtil.getScreenWidth(mActivity);

        int centerLayoutWidth;
        int centerLayoutHeight;
        // The card is sized from the shorter side. For example, landscape 1280x720 gives a height
        // of 524 (720 * .728 = 524.16) and a width of 640 (720 * .89 = 640.8).
        if (screenHeight > screenWidth) {
            centerLayoutWidth = (int) (screenWidth * .89);
            centerLayoutHeight = (int) (screenWidth * .728);
        } else {
            centerLayoutHeight = (int) (screenHeight * .728);
            centerLayoutWidth = (int) (screenHeight * .89);
        }

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(centerLayoutWidth, centerLayoutHeight);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerParams);

        View topView = new View(mActivity);
        topView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(centerLayoutWidth, (int) (centerLayoutHeight * 0.04));
        mCenterLayout.addView(topView, topViewParams);

        // The title bar receives the card dimensions, shows its cancel control and hides the
        // service entry.
        View titleView = new TitleView(mActivity).
                setShowCancel(true)
                .setTitle(mTitleContent)
                .setLayoutWidth(centerLayoutWidth)
                .setLayoutHeight(centerLayoutHeight)
                .setShowService(false)
                .setTitleViewListener(new XiPuTitleViewCallBack() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                })
                .build();
        mCenterLayout.addView(titleView);

        BaseWebView wvContent = new BaseWebView(mActivity);

        // The WebView is 82% of the card width, and MATCH_PARENT height lets it take the vertical
        // space left under the title bar, less its margins. The bottom margin comes from the card
        // width, not the height; for a 640 px card it is 57 px (640 * 0.09 = 57.6).
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams((int) (centerLayoutWidth * 0.82), LinearLayout.LayoutParams.MATCH_PARENT);
        wvParams.topMargin = (int) (centerLayoutHeight * 0.044);
        wvParams.bottomMargin = (int) (centerLayoutWidth * 0.09);

        wvContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        wvContent.getSettings().setBuiltInZoomControls(true);
        wvContent.getSettings().setDisplayZoomControls(false);
        wvContent.getSettings().setSupportZoom(true);
        // The default font size also scales with the card width: a 640 px card gives 7 (640 *
        // 0.012 = 7.68).
        wvContent.getSettings().setDefaultFontSize((int) (centerLayoutWidth * 0.012));
        wvContent.initDefaultUrl(mRuleUrl);

        wvContent.loadUrl(mRuleUrl);
        mCenterLayout.addView(wvContent, wvParams);


        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    @Override
    public void show() {
        try {
            // If hiding the system UI or showing throws, the exception is ignored and the dialog
            // may simply not appear.
            SystemUiUtils.getInstance().hideSystemUi(XiPuRuleDialog.this);
            super.show();
        } catch (Exception e) {

        }
    }
}
