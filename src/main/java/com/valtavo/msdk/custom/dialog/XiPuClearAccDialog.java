/*
 * Builds an account-deletion confirmation dialog entirely in code. Every size is scaled from the
 * screen's shorter side, so the card looks the same in portrait and landscape. onCreate installs
 * the view tree from initView and makes the dialog non-cancelable. Cancel only dismisses. Confirm
 * dismisses and then calls onConfirm on the optional XiPuDialogCallback, leaving the deletion
 * itself to the caller.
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

public class XiPuClearAccDialog extends Dialog {

    private static final String TAG = XiPuClearAccDialog.class.getName();

    private Context mContext;
    private RelativeLayout mRootLayout;// 根布局
    private LinearLayout mCenterLayout;// 中心布局
    /**
     * May be null; confirm checks for null before calling it, and cancel never calls it.
     */
    private XiPuDialogCallback mXiPuDialogCallback;

    public XiPuClearAccDialog(@NonNull Context context, XiPuDialogCallback xiPuDialogCallback) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_Mask_NavigateDialog"));
        mContext = context;
        mXiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        //禁止点返回键
        this.setCancelable(false);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mContext);
        // A clickable root consumes touches on the area around the card instead of passing them
        // on.
        mRootLayout.setClickable(true);

        // center linearLayout
        mCenterLayout = new LinearLayout(mContext);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        // 根据横竖屏幕适配弹框大小
        int width = 0;
        int height = 0;
        int measurementInnerWidth = 0;
        int measurementInnerHeight = 0;
        // The base length is the shorter screen side: the width in portrait, the height otherwise,
        // and a square screen takes the else branch. For a 1080×1920 portrait screen this gives
        // width 961, height 786 and a card of 852×388.
        if (SODensityUtil.getScreenHeight(mContext) > SODensityUtil.getScreenWidth(mContext)) {
            // 竖屏
            width = (int) (SODensityUtil.getScreenWidth(mContext) * 0.89);
            height = (int) (SODensityUtil.getScreenWidth(mContext) * 0.728);
            measurementInnerWidth = (int) (SODensityUtil.getScreenWidth(mContext) * 0.789);
            measurementInnerHeight = (int) (SODensityUtil.getScreenWidth(mContext) * 0.36);
        } else {
            // 横屏
            width = (int) (SODensityUtil.getScreenHeight(mContext) * 0.89);
            height = (int) (SODensityUtil.getScreenHeight(mContext) * 0.728);
            measurementInnerWidth = (int) (SODensityUtil.getScreenHeight(mContext) * 0.789);
            measurementInnerHeight = (int) (SODensityUtil.getScreenHeight(mContext) * 0.36);
        }

        // Only the card size is applied as layout params. width and height are never set on a
        // view; they serve only as scale bases for text sizes and margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(measurementInnerWidth, measurementInnerHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(layoutParams);

        // 标题控件
        TextView titleTxv = new TextView(mContext);
        titleTxv.setPadding(0, 0, 0, 0);
        titleTxv.setIncludeFontPadding(false);
        titleTxv.setText(SOCommonUtil.S(mContext, "xp_is_delete"));
        // Sizes are in raw pixels, so they ignore density and the user's font scale; with width
        // 961 the title is (int) 40.36 = 40px.
        titleTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.042));
        titleTxv.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (height * 0.087);
        mCenterLayout.addView(titleTxv, lp);

        // 描述控件
        TextView descTxv = new TextView(mContext);
        descTxv.setPadding(0, 0, 0, 0);
        descTxv.setIncludeFontPadding(false);
        descTxv.setText(SOCommonUtil.S(mContext, "xp_delete_acc_msg"));
        descTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.036));
        descTxv.setTextColor(Color.parseColor("#666666"));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (height * 0.036);
        mCenterLayout.addView(descTxv, lp);

        // 按钮的线性布局容器控件
        int btnHeight = (int) (measurementInnerHeight * 0.2);
        LinearLayout lLayout = new LinearLayout(mContext);
        lLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is 66% of the card width (852 → 562). Each button has width 0 and weight 1, so
        // they split whatever is left after the confirm button's margin.
        lp = new LinearLayout.LayoutParams((int) (measurementInnerWidth * 0.66), btnHeight);
        lp.topMargin = (int) (height * 0.076);
        mCenterLayout.addView(lLayout, lp);

        // 取消按钮控件
        TextView cancelBtn = new TextView(mContext);
        cancelBtn.setPadding(0, 0, 0, 0);
        cancelBtn.setIncludeFontPadding(false);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setText(SOCommonUtil.S(mContext, "xp_delete_cancel"));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.042));
        cancelBtn.setTextColor(Color.parseColor("#df3435"));
        cancelBtn.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_no"));
        // A zero width with weight 1 lets the button's size come only from the weighted split of
        // the row.
        lp = new LinearLayout.LayoutParams(0, btnHeight);
        lp.weight = 1.0f;
        lLayout.addView(cancelBtn, lp);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without any callback, so the caller cannot tell a
                // cancel apart from the dialog simply disappearing.
                dismiss();
            }
        });

        // 确认按钮控件
        TextView confirmBtn = new TextView(mContext);
        confirmBtn.setPadding(0, 0, 0, 0);
        confirmBtn.setIncludeFontPadding(false);
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setText(SOCommonUtil.S(mContext, "xp_delete_confirm"));
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.042));
        confirmBtn.setTextColor(Color.parseColor("#FFFFFF"));
        confirmBtn.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_policy_bg_yes"));
        lp = new LinearLayout.LayoutParams(0, btnHeight);
        lp.weight = 1.0f;
        // The left margin is 10% of width (961 → 96), taken from the row first, so each button
        // gets (562 − 96) / 2 = 233px.
        lp.leftMargin = (int) (width * 0.1);
        lLayout.addView(confirmBtn, lp);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback always runs with the dialog already closed.
                dismiss();
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onConfirm(XiPuClearAccDialog.this);
                }
            }
        });

        // The root gets only the centered card; the card's params were set earlier, so it is added
        // without new layout params.
        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    @Override
    public void show() {
        try {
            // System UI is hidden before super.show(); any exception here is caught, so the dialog
            // may not appear.
            SystemUiUtils.getInstance().hideSystemUi(this);//show方法执行前执行
            super.show();
        } catch (Exception e) {

        }
    }
}
