/*
 * Shows an announcement as a centered white card that is built entirely in code. The card has a
 * top strip, a title, a divider, a scrollable body rendered from HTML and one confirm button.
 * Settings come either from the Builder, whose fields are copied into the dialog, or from the
 * two-argument constructor, which leaves the title, body and button text null. onCreate builds the
 * view tree through initView and then applies the cancelable flag. The button only passes the
 * click to the callback, so closing the dialog is up to the caller.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * Dialog：公告
 */
public class XiPuAnnouncementDialog extends Dialog{

    private final static String TAG = XiPuAnnouncementDialog.class.getName();

    private Context mContext;
    private String mTitleContent;
    private String mContent;
    /**
     * Centered text is the default when no gravity is given, and the Builder uses the same
     * default.
     */
    private int mContentGravity = Gravity.CENTER;

    /**
     * This stays false unless the Builder sets it, so the back key and touches outside the card do
     * not cancel the dialog by default.
     */
    private boolean mCancelable;
    private String mConfirm;

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;

    private XiPuDialogCallback mXiPuDialogCallback;

    /**
     * Nothing but the style and the callback is set here, so the dialog shows an empty title and
     * body, and the button gets a null label.
     */
    public XiPuAnnouncementDialog(@NonNull Context context, XiPuDialogCallback callback) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mXiPuDialogCallback = callback;
    }

    /**
     * Copies every Builder field, so later changes to the Builder do not affect a dialog that is
     * already built.
     */
    public XiPuAnnouncementDialog(Builder builder) {
        super(builder.mContext, SOCommonUtil.getRes4Sty(builder.mContext, "xp_NavigateDialog"));
        this.mContext = builder.mContext;
        this.mTitleContent = builder.mTitleContent;
        this.mContent = builder.mContent;
        this.mContentGravity = builder.mContentGravity;
        this.mConfirm = builder.mConfirm;
        this.mCancelable = builder.mCancelable;
        this.mXiPuDialogCallback = builder.mXiPuDialogCallback;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.initView());
        // Applied after setContentView, so the flag set on the Builder replaces Dialog's default
        // of being cancelable.
        this.setCancelable(mCancelable);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mContext);
        mRootLayout.setClickable(true);

        mCenterLayout = new LinearLayout(mContext);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(
                mContext,
                "xp_round_bg_white"
        ));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        int screenHeight = SODensityUtil.getScreenHeight(mContext);
        int screenWidth = SODensityUtil.getScreenWidth(mContext);
        int layoutWidth;
        int layoutHeight;
        // Both branches size the card from the shorter screen side. A 1080x1920 portrait screen
        // and a 1920x1080 landscape screen both give a 961 x 786 px card (1080 x 0.89 and 1080 x
        // 0.728, truncated).
        if (screenHeight > screenWidth) {
            layoutWidth = (int) (screenWidth * 0.89);
            layoutHeight = (int) (screenWidth * 0.728);
        } else {
            layoutHeight = (int) (screenHeight * 0.728);
            layoutWidth = (int) (screenHeight * 0.89);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                layoutWidth,
                layoutHeight
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(layoutParams);

        // 图
        View imgTopView = new View(mContext);
        imgTopView.setBackgroundResource(SOCommonUtil.getRes4Dra(
                mContext,
                "xp_bg_login_top_view"
        ));
        LinearLayout.LayoutParams imgTopParams = new LinearLayout.LayoutParams(
                layoutWidth,
                (int) (layoutHeight * 0.04)
        );
        mCenterLayout.addView(imgTopView, imgTopParams);

        // 标题
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(mTitleContent)) {
            textView.setText(mTitleContent);
        }
        textView.setIncludeFontPadding(false);
        // The text size is in raw pixels taken from the card width, so it scales with the screen,
        // not with the user's font setting. For example, 961 x 0.045 gives 43 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.045));
        textView.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (layoutHeight * 0.186)
        );
        mCenterLayout.addView(textView, textParams);

        // 分隔线
        View lineView = new View(mContext);
        lineView.setBackgroundColor(Color.parseColor("#EAEAEA"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                layoutWidth,
                1
        );
        mCenterLayout.addView(lineView, lineParams);

        // 内容
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                (int) (layoutWidth * 0.826),
                (int) (layoutHeight * 0.468)
        );
        // For a 786 px card this gives top and bottom margins of 34 px around a 793 x 367 px
        // scroll area.
        scrollViewParams.topMargin = scrollViewParams.bottomMargin = (int) (layoutHeight * 0.044);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCenterLayout.addView(scrollView, scrollViewParams);

        TextView content = new TextView(mContext);
        content.setIncludeFontPadding(false);
        content.setGravity(mContentGravity);
        // A null or empty body leaves the TextView blank instead of passing it to Html.fromHtml.
        if (!TextUtils.isEmpty(mContent)) {
            // API 24 and later use the flags overload. Older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(mContent, Html.FROM_HTML_MODE_LEGACY));
            } else {
                content.setText(Html.fromHtml(mContent));
            }
        }
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        content.setTextColor(Color.parseColor("#333333"));
        scrollView.addView(content);

        ElevationButton button = new ElevationButton(mContext);
        button
                .setLayoutWidth(layoutWidth)
                .setLayoutHeight(layoutHeight)
                .setText(mConfirm)
                .build();
        LinearLayout.LayoutParams travelDestParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (layoutHeight * 0.17)
        );
        // The weight lets the button take the height that the fixed rows leave over. In the 786 px
        // example the rows and margins use 779 px, so the button gains 7 px beyond its 133 px
        // base.
        travelDestParams.weight = 1;
        travelDestParams.bottomMargin = (int) (layoutHeight * 0.042);
        mCenterLayout.addView(button, travelDestParams);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback the click does nothing. Even with one, the dialog stays open
                // unless the callback dismisses it.
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onConfirm(XiPuAnnouncementDialog.this);
                }
            }
        });

        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    @Override
    public void show() {
        // System UI is hidden before super.show(). Any exception from either call is caught and
        // dropped, so show() never throws.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Collects settings through chained setters that each return this. build() then passes the
     * builder to the dialog constructor, which copies the values.
     */
    public static class Builder {

        private Context mContext;
        private String mTitleContent;
        private String mContent;
        private int mContentGravity = Gravity.CENTER;

        private boolean mCancelable;
        private String mConfirm;

        private XiPuDialogCallback mXiPuDialogCallback;

        /**
         * Only the context is set here. Every other field stays at its default until its setter is
         * called.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitleContent(String titleContent) {
            this.mTitleContent = titleContent;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        public Builder setContentGravity(int gravity) {
            this.mContentGravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setXiPuDialogCallback(XiPuDialogCallback listener) {
            this.mXiPuDialogCallback = listener;
            return this;
        }

        /**
         * Each call creates a new dialog, so one builder can produce several dialogs with the same
         * settings.
         */
        public XiPuAnnouncementDialog build() {
            return new XiPuAnnouncementDialog(this);
        }
    }

}
