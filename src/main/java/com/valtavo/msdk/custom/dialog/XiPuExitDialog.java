/*
 * Shows a fixed two-button prompt, built in code as a centered card, whose message and button
 * labels are read from string resources by name. Unlike the general dialog it has no builder: the
 * context and an optional XiPuDialogCallback come through the constructor, and Back never closes
 * it. The left button calls onCancel and the right button calls onConfirm, each with this dialog,
 * and neither click dismisses it, so the callback decides what happens next.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * <pre>
 *     desc   : 用户退出游戏时的提示弹窗
 * </pre>
 */
public class XiPuExitDialog extends Dialog {

    private static final String TAG = XiPuExitDialog.class.getName();

    private Context mContext;

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;

    private XiPuDialogCallback mXiPuDialogCallback;

    /**
     * The callback may be null, in which case both buttons do nothing.
     */
    public XiPuExitDialog(@NonNull Context context, XiPuDialogCallback xiPuDialogCallback) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mXiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        // Always non-cancelable, so Back does not close this prompt.
        setCancelable(false);
    }

    /**
     * Card width and heights come from the shorter screen side. Example for a 1080 by 1920
     * portrait screen: a 852 px card (smallWidth), smallHeight 388, contentWidth 562, buttonHeight
     * 77, message text 43 px and button text 40 px.
     */
    private View initView() {
        int bigWidth;
        int smallWidth;
        int bigHeight;
        int smallHeight;
        mRootLayout = new RelativeLayout(mContext);
        mRootLayout.setClickable(true);

        mCenterLayout = new LinearLayout(mContext);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        int screenHeight = SODensityUtil.getScreenHeight(mContext);
        int screenWidth = SODensityUtil.getScreenWidth(mContext);
        // sizes are based on the shorter screen side
        if (screenHeight > screenWidth) {
            bigWidth = (int) (screenWidth * 0.89);
            bigHeight = (int) (screenWidth * 0.728);
            smallHeight = (int) (screenWidth * 0.36);
            smallWidth = (int) (screenWidth * 0.789);
        } else {
            bigWidth = (int) (screenHeight * 0.89);
            bigHeight = (int) (screenHeight * 0.728);
            smallHeight = (int) (screenHeight * 0.36);
            smallWidth = (int) (screenHeight * 0.789);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(smallWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(params);

        // The message and the button row share a width of 66% of the card, and both buttons are
        // 20% of smallHeight tall.
        int contentWidth = (int) (smallWidth * 0.66);
        int buttonHeight = (int) (smallHeight * 0.2);

        //内容
        TextView content = new TextView(mContext);
        content.setIncludeFontPadding(false);
        content.setGravity(Gravity.CENTER);
        content.setText(SOCommonUtil.S(mContext, "xp_is_exit"));
        int round8 = (int) (bigWidth * 0.045);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, round8);
        content.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top and bottom margins are 14.65% and 9.89% of bigHeight, which is 115 and 77 px in the
        // example.
        params1.topMargin = (int) (bigHeight * 0.1465);
        params1.bottomMargin = (int) (bigHeight * 0.0989);
        mCenterLayout.addView(content, params1);


        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnLayoutParams;

        btnLayoutParams = new LinearLayout.LayoutParams(contentWidth, buttonHeight);
        btnLayoutParams.bottomMargin = (int) (bigHeight * 0.0989);
        mCenterLayout.addView(buttonLayout, btnLayoutParams);

        //左侧按钮
        TextView buttonLeft = new TextView(mContext);
        buttonLeft.setPadding(0, 0, 0, 0);
        buttonLeft.setIncludeFontPadding(false);
        buttonLeft.setGravity(Gravity.CENTER);
        buttonLeft.setText(SOCommonUtil.S(mContext, "xp_delete_cancel"));
        int round6 = (int) (bigWidth * 0.042);
        buttonLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, round6);
        buttonLeft.setTextColor(Color.parseColor("#df3435"));
        buttonLeft.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_no"));

        // Zero width with weight 1 on both buttons splits the row evenly once the confirm button's
        // left margin is taken out.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, buttonHeight);
        leftParams.weight = 1;
        buttonLayout.addView(buttonLeft, leftParams);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onCancel(XiPuExitDialog.this);
                }
            }
        });

        //右侧按钮
        TextView buttonRight = new TextView(mContext);
        buttonRight.setPadding(0, 0, 0, 0);
        buttonRight.setIncludeFontPadding(false);
        buttonRight.setGravity(Gravity.CENTER);
        buttonRight.setText(SOCommonUtil.S(mContext, "xp_delete_confirm"));
        buttonRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, round6);
        buttonRight.setTextColor(Color.parseColor("#FFFFFF"));
        buttonRight.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_yes"));

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, buttonHeight);
        rightParams.weight = 1;
        // The gap is 10% of bigWidth, 96 px in the example, wider than the 7.78% gap in the
        // general dialog.
        rightParams.leftMargin = (int) (bigWidth * 0.1);
        buttonLayout.addView(buttonRight, rightParams);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onConfirm(XiPuExitDialog.this);
                }
            }
        });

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

}
