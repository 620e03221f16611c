/*
 * Builds a centered card dialog in code from values gathered by the nested Builder: an optional
 * title, scrollable message text, and zero, one or two buttons. The constructor copies the
 * Builder's values once, and onCreate assembles the view tree and applies cancelability, so the
 * layout is made when the dialog is first created, not when it is built. All sizes are fractions
 * of the shorter screen side, computed in initView. Button clicks only forward to the optional
 * XiPuDialogCallback with this dialog as argument, and nothing here dismisses the dialog, so the
 * callback has to.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.custom.view.MaxHeightScrollView;
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * <pre>
 *     desc   : 自定义公用Dialog
 * </pre>
 */
public class XiPuDialog extends Dialog {

    private static final String TAG = XiPuDialog.class.getName();

    private Context mContext;

    private String mTitleContent;
    private String mContent;
    private String mCancel;
    private String mConfirm;
    private int mContentGravity = Gravity.CENTER;
    private boolean mCancelable;
    private boolean mLargeWidth;

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;

    private XiPuDialogCallback mXiPuDialogCallback;

    /**
     * Takes its theme from the style resource resolved by name for the builder's context, then
     * copies each Builder value into this instance, so later Builder calls do not change a dialog
     * that is already built.
     */
    public XiPuDialog(Builder builder) {
        super(builder.mContext, SOCommonUtil.getRes4Sty(builder.mContext, "xp_NavigateDialog"));
        this.mContext = builder.mContext;
        this.mTitleContent = builder.mTitleContent;
        this.mContent = builder.mContent;
        this.mContentGravity = builder.mContentGravity;
        this.mCancel = builder.mCancel;
        this.mConfirm = builder.mConfirm;
        this.mCancelable = builder.mCancelable;
        this.mLargeWidth = builder.mLargeWidth;
        this.mXiPuDialogCallback = builder.mXiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is created here rather than in the constructor, so it is sized against the
        // screen at creation time; setCancelable then applies the Builder flag, which stays false
        // unless setCancelable(true) was called, so Back does not close the dialog by default.
        setContentView(initView());
        setCancelable(mCancelable);
    }

    /**
     * Returns a full-size RelativeLayout holding one vertical card, stacked top to bottom: a
     * decorative strip, the title row, a one-pixel divider, a scroll area with the message, and
     * the button row. Worked example for a 1080 by 1920 portrait screen: bigWidth 961, bigHeight
     * 786, and dialogWidth 820 (961 when mLargeWidth is set); title and message text are 43 px and
     * button text 40 px.
     */
    private View initView() {
        int bigWidth;
        int dialogWidth;
        int bigHeight;
        mRootLayout = new RelativeLayout(mContext);
        // Clickable so the full-size root consumes touches that land outside the card.
        mRootLayout.setClickable(true);

        mCenterLayout = new LinearLayout(mContext);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        int screenHeight = SODensityUtil.getScreenHeight(mContext);
        int screenWidth = SODensityUtil.getScreenWidth(mContext);
        // sizes are based on the shorter screen side; the dialog is narrower unless mLargeWidth is set
        if (screenHeight > screenWidth) {
            bigWidth = (int) (screenWidth * 0.89);
            bigHeight = (int) (screenWidth * 0.728);
            dialogWidth = bigWidth;
            if (!mLargeWidth) {
                dialogWidth = (int) (screenWidth * 0.76);
            }
        } else {
            bigWidth = (int) (screenHeight * 0.89);
            bigHeight = (int) (screenHeight * 0.728);
            dialogWidth = bigWidth;
            if (!mLargeWidth) {
                dialogWidth = (int) (screenHeight * 0.76);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(params);

        View view = new View(mContext);
        view.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_login_top_view"));
        // Strip height is 4% of bigHeight, which is 31 px in the 1080 by 1920 example.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dialogWidth, (int) (0.04 * bigHeight));
        mCenterLayout.addView(view, params1);

        //标题
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        // With no title text, the row keeps its fixed height and stays blank.
        if (!TextUtils.isEmpty(mTitleContent))
            title.setText(mTitleContent);
        title.setIncludeFontPadding(false);
        int round8 = (int) (bigWidth * 0.045);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, round8);
        title.setTextColor(Color.parseColor("#666666"));

        // The title row has a fixed height of 18.6% of bigHeight (146 px in the example) and only
        // wraps its width.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (bigHeight * 0.186));
        mCenterLayout.addView(title, titleParams);

        View view1 = new View(mContext);
        view1.setBackgroundColor(Color.parseColor("#EAEAEA"));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(bigWidth, 1);
        mCenterLayout.addView(view1, params2);

        // The message area is 82.6% of the card width, 677 px for an 820 px card, and the button
        // row reuses this width.
        int scrollWidth = (int) (dialogWidth * 0.826);
        // The second argument is 46.8% of bigHeight, which is 367 px in the example.
        MaxHeightScrollView contentTextViewGroup = new MaxHeightScrollView(mContext, (int) (bigHeight * 0.468));
        contentTextViewGroup.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(scrollWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = (int) (bigHeight * 0.0879);
        scrollParams.bottomMargin = (int) (bigHeight * 0.1);
        contentTextViewGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCenterLayout.addView(contentTextViewGroup, scrollParams);


        //内容
        TextView content = new TextView(mContext);
        content.setIncludeFontPadding(false);
        // Message alignment comes from the Builder and defaults to Gravity.CENTER.
        content.setGravity(mContentGravity);
        content.setText(mContent);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, round8);
        content.setTextColor(Color.parseColor("#333333"));
        contentTextViewGroup.addView(content);


        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnLayoutParams;
        // A lone confirm button spans the full card width. Every other case, whether two buttons,
        // only cancel, or no buttons at all, uses the message width, and with neither label set
        // the empty row is still added with its bottom margin.
        if (TextUtils.isEmpty(mCancel) && !TextUtils.isEmpty(mConfirm))
            btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            btnLayoutParams = new LinearLayout.LayoutParams(scrollWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.bottomMargin = (int) (bigHeight * 0.0915);
        mCenterLayout.addView(buttonLayout, btnLayoutParams);

        //左侧按钮
        if (!TextUtils.isEmpty(mCancel)) {
            TextView buttonLeft = new TextView(mContext);
            buttonLeft.setPadding(0, 0, 0, 0);
            buttonLeft.setIncludeFontPadding(false);
            buttonLeft.setGravity(Gravity.CENTER);
            buttonLeft.setText(mCancel);
            int round6 = (int) (bigWidth * 0.042);
            buttonLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, round6);
            buttonLeft.setTextColor(Color.parseColor("#df3435"));
            buttonLeft.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_no"));

            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, (int) (bigHeight * 0.12));
            leftParams.weight = 1;
            buttonLayout.addView(buttonLeft, leftParams);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is optional; without one the click does nothing and the dialog
                    // stays open.
                    if (mXiPuDialogCallback != null) {
                        mXiPuDialogCallback.onCancel(XiPuDialog.this);
                    }
                }
            });
        }

        //右侧按钮
        if (!TextUtils.isEmpty(mConfirm)) {
            // Two buttons share the row equally by weight, with a gap of 7.78% of bigWidth before
            // the confirm button; a lone confirm button uses an ElevationButton instead.
            if (!TextUtils.isEmpty(mCancel)) {
                TextView buttonRight = new TextView(mContext);
                buttonRight.setPadding(0, 0, 0, 0);
                buttonRight.setIncludeFontPadding(false);
                buttonRight.setGravity(Gravity.CENTER);
                buttonRight.setText(mConfirm);
                int round6 = (int) (bigWidth * 0.042);
                buttonRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, round6);
                buttonRight.setTextColor(Color.parseColor("#FFFFFF"));
                buttonRight.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_yes"));

                LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, (int) (bigHeight * 0.12));
                rightParams.weight = 1;
                rightParams.leftMargin = (int) (bigWidth * 0.0778);
                buttonLayout.addView(buttonRight, rightParams);
                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mXiPuDialogCallback != null) {
                            mXiPuDialogCallback.onConfirm(XiPuDialog.this);
                        }
                    }
                });
            } else {
                // The ElevationButton gets the card width and the full bigHeight as its layout
                // size and 12% of bigHeight as its button height, while its slot in the row is 17%
                // of bigHeight tall.
                ElevationButton controlsButton = new ElevationButton(mContext);
                controlsButton.setLayoutWidth(dialogWidth)
                        .setLayoutHeight(bigHeight)
                        .setText(mConfirm)
                        .setTextSize((int) (bigWidth * 0.042))
                        .setButHeight((int) (bigHeight * 0.12))
                        .build();
                buttonLayout.addView(controlsButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (bigHeight * 0.17)));
                controlsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mXiPuDialogCallback != null) {
                            mXiPuDialogCallback.onConfirm(XiPuDialog.this);
                        }
                    }
                });
            }
        }
        // The card is attached only after all its children are added, and the root becomes the
        // content view in onCreate.
        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * <pre>
     *     desc   : XiPuDialog建造者
     * </pre>
     */
    public static class Builder {

        private Context mContext;

        private String mTitleContent;
        private String mContent;
        private String mCancel;
        private String mConfirm;
        /**
         * Same default as the dialog field: message text is centered unless setContentGravity is
         * called.
         */
        private int mContentGravity = Gravity.CENTER;
        /**
         * False by default, so built dialogs ignore Back unless setCancelable(true) is called.
         */
        private boolean mCancelable;
        private boolean mLargeWidth;

        private XiPuDialogCallback mXiPuDialogCallback;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Each setter stores one value and returns this builder for chaining; a null or empty
         * title leaves the title row blank, and a null or empty cancel or confirm label leaves
         * that button out.
         */
        public Builder setTitleContent(String content) {
            this.mTitleContent = content;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.mCancel = cancel;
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

        public Builder setLargeWidth(boolean largeWidth) {
            this.mLargeWidth = largeWidth;
            return this;
        }

        public Builder setXiPuDialogCallback(XiPuDialogCallback xiPuDialogCallback) {
            mXiPuDialogCallback = xiPuDialogCallback;
            return this;
        }

        /**
         * Creates a new dialog on each call from the current values, so one Builder can produce
         * several dialogs.
         */
        public XiPuDialog build() {
            return new XiPuDialog(this);
        }
    }

}
