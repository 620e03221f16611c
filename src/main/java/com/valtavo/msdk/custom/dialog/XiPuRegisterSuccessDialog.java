/*
 * Builds a registration-success dialog entirely in code. A full-screen clickable RelativeLayout
 * holds a centred white card whose size is a fraction of the screen's shorter side. The card
 * stacks a top strip, a title, a success icon, a message and a confirm button. onCreate builds the
 * view tree, wires the confirm button and makes the dialog non-cancelable, so the confirm button
 * is the only way to leave it. Pressing it dismisses the dialog and then passes the dialog to the
 * callback, and show() hides the system UI before the dialog appears.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.util.SystemUiUtils;

public class XiPuRegisterSuccessDialog extends Dialog {
    private static final String TAG = XiPuRegisterSuccessDialog.class.getName();

    /**
     * Kept for resource lookups and for constructing every view in initView.
     */
    private Activity mActivity;

    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;

    private ElevationButton mConfirm;

    /**
     * May be null; the confirm click checks for this before calling it.
     */
    private XiPuDialogCallback mXiPuDialogCallback;

    public XiPuRegisterSuccessDialog(@NonNull Activity context, XiPuDialogCallback xiPuDialogCallback) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mActivity = context;
        mXiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListener must come after initView because mConfirm is only created there; calling it
        // earlier would call setOnClickListener on null and throw a NullPointerException.
        setContentView(initView());
        initListener();
        // The back key and outside touches do not close the dialog, which leaves the confirm
        // button as the only exit.
        setCancelable(false);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        // A clickable root consumes taps on the area around the card.
        mRootLayout.setClickable(true);

        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        int screenHeight = SODensityUtil.getScreenHeight(mActivity);
        int screenWidth = SODensityUtil.getScreenWidth(mActivity);

        int centerLayoutWidth;
        int centerLayoutHeight;
        // The card is sized from the shorter screen side, so it gets the same size in portrait and
        // landscape. For example, 1080x1920 and 1920x1080 both give a width of 961 (1080 * .89 =
        // 961.2) and a height of 786 (1080 * .728 = 786.24).
        if (screenHeight > screenWidth) {
            centerLayoutWidth = (int) (screenWidth * .89);
            centerLayoutHeight = (int) (screenWidth * .728);
        } else {
            centerLayoutWidth = (int) (screenHeight * .89);
            centerLayoutHeight = (int) (screenHeight * .728);
        }

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(centerLayoutWidth, centerLayoutHeight);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerParams);

        View topView = new View(mActivity);
        topView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        // The top strip is 4% of the card height, which is 31 px for a 786 px card.
        LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(centerLayoutWidth, (int) (centerLayoutHeight * 0.04));
        mCenterLayout.addView(topView, topViewParams);

        // Text size and content width scale with the card width. For a 961 px card, the title is
        // 43 px (961 * 0.045 = 43.245), the message is 34 px (961 * 0.036 = 34.596) and the
        // content width is 797 px (961 * 0.83 = 797.63).
        int textSize = (int) (centerLayoutWidth * 0.045);
        int contentWidth = (int) (centerLayoutWidth * 0.83);

        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(SOCommonUtil.S(mActivity, "xp_register_success"));
        tvTitle.setIncludeFontPadding(false);
        // COMPLEX_UNIT_PX makes the computed value a raw pixel size instead of sp, so the text
        // scales with the card rather than with the user's font setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTitle.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitleParams.topMargin = (int) (centerLayoutHeight * 0.077);
        mCenterLayout.addView(tvTitle, tvTitleParams);

        ImageView ivSuccess = new ImageView(mActivity);
        ivSuccess.setBackgroundResource(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_register_success"));
        LinearLayout.LayoutParams ivSuccessParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivSuccessParams.topMargin = (int) (centerLayoutHeight * 0.066);
        ivSuccessParams.bottomMargin = (int) (centerLayoutHeight * 0.073);
        mCenterLayout.addView(ivSuccess, ivSuccessParams);

        TextView tvContent = new TextView(mActivity);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setIncludeFontPadding(false);
        tvContent.setText(SOCommonUtil.S(mActivity, "xp_register_content"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (centerLayoutWidth * 0.036));
        tvContent.setTextColor(Color.parseColor("#666666"));
        // The message gets a fixed width of 83% of the card, so long text wraps inside it instead
        // of stretching to the card edge.
        LinearLayout.LayoutParams tvContentParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCenterLayout.addView(tvContent, tvContentParams);

        mConfirm = new ElevationButton(mActivity);
        // The button receives the full card width and height through its chained setters, and
        // build() is called before it is added to the card.
        mConfirm.setLayoutWidth(centerLayoutWidth).setLayoutHeight(centerLayoutHeight).setText(SOCommonUtil.S(mActivity, "xp_space_confirm")).build();
        // The button spans the card width, is 18% of the card height tall (141 px for 786), and
        // sits 10% of the card height below the message.
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (centerLayoutHeight * 0.18));
        confirmParams.topMargin = (int) (centerLayoutHeight * 0.1);
        mCenterLayout.addView(mConfirm, confirmParams);

        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    private void initListener() {
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so onConfirm receives a dialog
                // that is already closing.
                dismiss();
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onConfirm(XiPuRegisterSuccessDialog.this);
                }
            }
        });
    }

    @Override
    public void show() {
        // An exception from hiding the system UI or from showing is caught and ignored, so show()
        // returns normally even when nothing appears.
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuRegisterSuccessDialog.this);
            super.show();
        } catch (Exception e) {

        }
    }
}
