/*
 * Asks the player to bind a phone number through a non-cancelable card that is built in code: a
 * title, a hint, a phone field, a verification-code field with a send button, a confirm button and
 * a skip link. Tapping send validates the number and requests a code. A successful reply starts a
 * countdown that disables the send button until it runs out. Confirm sends the phone number and
 * code to the bind endpoint. On success it stores the phone on the current user, saves the user
 * list, clears a reminder flag, dismisses the dialog and calls onConfirm. Skip dismisses the
 * dialog and calls the same callback. Any dismissal cancels the countdown and restores the send
 * button.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * Dialog：绑定手机号
 */
public class XiPuBindPhoneDialog extends Dialog {

    private static final String TAG = XiPuBindPhoneDialog.class.getName();

    // 获取验证码倒数时间
    private long mMillis = 60000;
    /**
     * This is null until sendTimer creates it, and timeClear sets it to null again. timeCancel and
     * the success handler check for null before using it.
     */
    private CountDownTimer mTimer;

    private Activity mActivity;

    // 控件
    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;
    private EditAndImgLayout mPhoneEdit;
    private EditAndImgLayout mAuthCodeEdit;
    private TextView mSendCode;
    private ElevationButton mConfirm;
    private TextView mJump;

    /**
     * The same callback is fired on both a successful bind and a skip, so it cannot tell which of
     * the two happened.
     */
    private XiPuDialogCallback mDialogListener;

    public XiPuBindPhoneDialog(@NonNull Activity activity, XiPuDialogCallback callback) {
        super(activity, SOCommonUtil.getRes4Sty(activity, "xp_NavigateDialog"));
        this.mActivity = activity;
        this.mDialogListener = callback;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener, because the listeners attach to the fields that
        // initView creates.
        this.setContentView(this.initView());
        this.initListener();
        // Always non-cancelable, so only bind or skip can close the dialog.
        this.setCancelable(false);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        mRootLayout.setClickable(true);

        // 主布局
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(
                mActivity,
                "xp_round_bg_white"
        ));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        int screenHeight = SODensityUtil.getScreenHeight(mActivity);
        int screenWidth = SODensityUtil.getScreenWidth(mActivity);
        SOLogUtil.d(TAG, "screenWidth: " + screenWidth);
        SOLogUtil.d(TAG, "screenHeight: " + screenHeight);
        int layoutWidth;
        int layoutHeight;
        // Both orientations size the card from the shorter screen side. For example, 1080x1920 and
        // 1920x1080 both give a 961 x 786 px card.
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
        View imgTopView = new View(mActivity);
        imgTopView.setBackgroundResource(SOCommonUtil.getRes4Dra(
                mActivity,
                "xp_bg_login_top_view"
        ));
        LinearLayout.LayoutParams imgTopParams = new LinearLayout.LayoutParams(
                layoutWidth,
                (int) (layoutHeight * 0.04)
        );
        mCenterLayout.addView(imgTopView, imgTopParams);

        // 标题
        TextView textView = new TextView(mActivity);
        textView.setGravity(Gravity.CENTER);
        textView.setText(SOCommonUtil.S(mActivity, "xp_bind_phone_title"));
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.045));
        textView.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (layoutHeight * 0.186)
        );
        mCenterLayout.addView(textView, textParams);

        // 分隔线
        View lineView = new View(mActivity);
        lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                layoutWidth,
                1
        );
        // Spaces the hint text 34 px below the divider in the 786 px example.
        lineParams.bottomMargin = (int) (layoutHeight * 0.044);
        mCenterLayout.addView(lineView, lineParams);

        // 输入框宽度
        int editLayoutWidth = (int) (layoutWidth * 0.83);
        int editLayoutHeight = (int) (layoutHeight * 0.14);

        TextView tipTextView = new TextView(mActivity);
        tipTextView.setIncludeFontPadding(false);
        tipTextView.setLineSpacing(SODensityUtil.dip2px(mActivity, 2), 1.0f);
        tipTextView.setGravity(Gravity.CENTER_VERTICAL);
        tipTextView.setText(SOCommonUtil.S(mActivity, "xp_tip_nobind"));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.036));
        tipTextView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                editLayoutWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mCenterLayout.addView(tipTextView, tipParams);

        // 手机号码
        mPhoneEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams phoneEditParams = new LinearLayout.LayoutParams(
                editLayoutWidth,
                editLayoutHeight
        );
        // The phone field shows a clear icon, and its inner sizing uses the full card width
        // together with the row height.
        mPhoneEdit
                .setHeight(editLayoutHeight)
                .setLayoutWidth(layoutWidth)
                .setIcon(SOCommonUtil.getRes4Mip(
                        mActivity,
                        "xp_icon_red_phone"
                ))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_phone"))
                .setIsShowClear(true)
                .build();
        mCenterLayout.addView(mPhoneEdit, phoneEditParams);

        View lineView1 = new View(mActivity);
        lineView1.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams loginDevParams1 = new RelativeLayout.LayoutParams(
                editLayoutWidth,
                1
        );
        mCenterLayout.addView(lineView1, loginDevParams1);

        // 验证码: 布局
        LinearLayout authLinearLayout = new LinearLayout(mActivity);
        authLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams authLinearLayoutParams = new LinearLayout.LayoutParams(
                editLayoutWidth,
                editLayoutHeight
        );
        mCenterLayout.addView(authLinearLayout, authLinearLayoutParams);
        // 验证码: 输入框
        mAuthCodeEdit = new EditAndImgLayout(mActivity);
        // Zero width plus a weight of 1 makes the code field fill whatever the send button, at its
        // wrap-content width, leaves in the row.
        LinearLayout.LayoutParams authCodeEditParams = new LinearLayout.LayoutParams(
                0,
                editLayoutHeight
        );
        authCodeEditParams.weight = 1;
        mAuthCodeEdit.setIcon(SOCommonUtil.getRes4Mip(
                mActivity,
                "xp_icon_auth_code"
        ))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_code"))
                .setIsShowClear(true)
                .setHeight(editLayoutHeight)
                .setLayoutWidth(layoutWidth)
                .build();
        authLinearLayout.addView(mAuthCodeEdit, authCodeEditParams);

        // 验证码: 发送按钮
        mSendCode = new TextView(mActivity);
        mSendCode.setIncludeFontPadding(false);
        mSendCode.setGravity(Gravity.CENTER);
        mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        mSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        mSendCode.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams sendCodeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                editLayoutHeight
        );
        // Adds 14 px on each side of the send button for a 961 px card.
        sendCodeParams.leftMargin = sendCodeParams.rightMargin = (int) (layoutWidth * 0.015);
        authLinearLayout.addView(mSendCode, sendCodeParams);

        View lineView2 = new View(mActivity);
        lineView2.setBackgroundColor(Color.parseColor("#e3e3e3"));
        LinearLayout.LayoutParams loginDevParams2 = new LinearLayout.LayoutParams(
                editLayoutWidth,
                1
        );
        mCenterLayout.addView(lineView2, loginDevParams2);

        mConfirm = new ElevationButton(mActivity);
        mConfirm
                .setLayoutWidth(layoutWidth)
                .setLayoutHeight(layoutHeight)
                .setText(SOCommonUtil.S(mActivity, "xp_space_confirm"))
                .build();
        LinearLayout.LayoutParams travelDestParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (layoutHeight * 0.18)
        );
        // The confirm button is 141 px tall with a 52 px gap above it, for a 786 px card.
        travelDestParams.topMargin = (int) (layoutHeight * 0.067);
        mCenterLayout.addView(mConfirm, travelDestParams);

        mJump = new TextView(mActivity);
        mJump.setPadding(0, 0, 0, 0);
        mJump.setIncludeFontPadding(false);
        mJump.setText(SOCommonUtil.S(mActivity, "xp_bind_jump"));
        mJump.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        mJump.setTextColor(Color.parseColor("#df3435"));
        mJump.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams jumpParams = new LinearLayout.LayoutParams(
                editLayoutWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mCenterLayout.addView(mJump, jumpParams);

        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    private void initListener() {
        // 发送验证码: 点击发送按钮
        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone field only at click time, so edits made during a countdown are
                // used on the next send.
                sendVerifyCode(mPhoneEdit.getEditText());
            }
        });

        // 绑定手机号: 点击确认按钮
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both fields as they are. bindPhone does the empty checks and trims the
                // phone.
                bindPhone(mPhoneEdit.getEditText(), mAuthCodeEdit.getEditText());
            }
        });

        // 跳过绑定手机号: 点击跳过按钮
        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the dismiss listener has
                // already cancelled the countdown.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm(XiPuBindPhoneDialog.this);
                }
            }
        });

        // 监听关闭事件
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancels a running countdown and restores the send button. When no timer exists,
                // timeCancel returns early and changes nothing.
                timeCancel();
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(final String phone, final String verifyCode) {
        // Checks run in a fixed order, network first, then phone, then code, and each failure
        // shows a toast and returns. Unlike sendVerifyCode, there is no phone-format check here.
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_bind_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_bind_phone_code_empty"));
            return;
        }

        DialogUtil.getInstance().showProgressDialog(mActivity, false, 0);
        HashMap<String, String> bindPhoneParams = new HashMap<>();
        bindPhoneParams.put("app_id", ParamUtil.getAppID());
        bindPhoneParams.put("platform", ParamUtil.getPlatform());
        bindPhoneParams.put("accesstoken", ParamUtil.getAccessToken());
        // The phone is trimmed before sending and storing, but the verification code is sent as
        // typed.
        bindPhoneParams.put("phone", phone.trim());
        bindPhoneParams.put("verify_code", verifyCode);

        SORequestParams bindPhoneParamsParams = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, bindPhoneParams);

        // The request runs with XiPuUtil.mActivity as its context, not the dialog's own activity.
        // onFinished hides the progress dialog that was shown above.
        SOHttpConnection.get(XiPuUtil.mActivity, bindPhoneParamsParams, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(TAG, result);
                try {
                    String[] message = SOJsonMapper.fromJson(result);
                    // If the reply parses to an empty array, the method returns without saving,
                    // dismissing or calling back, so the dialog stays open.
                    if (message.length == 0) {
                        return;
                    }
                    SOToastUtil.showShort(message[0]);
                    // 保存手机号码
                    ParamUtil.getUserModel().setPhone(phone.trim());
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                    // The flag is keyed by the current user's username, which is read after the
                    // phone has been updated.
                    SPUtil.removeNotRemindBindPhone(mActivity, ParamUtil.getUserModel().getUsername());
                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm(XiPuBindPhoneDialog.this);
                    }
                } catch (Exception ex) {
                    SOLogUtil.e(TAG, ex.toString());
                    // A server-reported error shows the server's message. Any other exception
                    // shows the generic server-error text.
                    if (ex instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(ex.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error"));
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isCancelled) {
                // HTTP and status-code failures show raw diagnostic toasts and leave the dialog
                // open for another try.
                SOToastUtil.showShort("bindPhone() onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.showShort("bindPhone() onCodeError: (" + codeError.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }

        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(final String phone) {
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_empty"));
            return;
        }
        // The format check runs only after the emptiness check, so an empty field gets its own
        // message.
        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_invalid"));
            return;
        }

        // A new timer is created before the request but not started. It starts only in onSuccess,
        // so a failed request leaves the button enabled with its original text.
        this.sendTimer();
        DialogUtil.getInstance().showProgressDialog(mActivity, true, 0);
        HashMap<String, String> verifyCodeParams = new HashMap<>();
        verifyCodeParams.put("app_id", ParamUtil.getAppID());
        verifyCodeParams.put("platform", ParamUtil.getPlatform());
        verifyCodeParams.put("phone", phone.trim());

        SORequestParams verifyCodeParamsParams = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, verifyCodeParams);

        SOHttpConnection.get(XiPuUtil.mActivity, verifyCodeParamsParams, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String[] message = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, message.toString());
                    // An empty reply returns before the timer starts or the button is disabled, so
                    // the user can send again right away.
                    if (message.length == 0) {
                        return;
                    }
                    if (mTimer != null) {
                        mTimer.start();
                    }
                    // 设置不可点击
                    mSendCode.setEnabled(false);
                    SOToastUtil.showShort(message[0]);
                } catch (Exception ex) {
                    SOLogUtil.e(TAG, ex.toString());
                    if (ex instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(ex.getMessage());
                    } else {
                        // Unlike bindPhone, the generic error here adds the exception message in
                        // parentheses.
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isCancelled) {
                SOToastUtil.showShort("sendVerifyCode() onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.showShort("sendVerifyCode() onCodeError: (" + codeError.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }

        });
    }

    /**
     * 验证码按钮倒计时
     */
    private void sendTimer() {
        // Starts from mMillis, which is 60000 after each reset. Ticks come every 1000 ms, and the
        // label shows whole seconds remaining, so 59999 ms shows 59.
        mTimer = new CountDownTimer(mMillis,   1000) {
            public void onTick(long millisUntilFinished) {
                mMillis = millisUntilFinished;
                String tip = (millisUntilFinished / 1000) + "秒后重发";
                mSendCode.setText(tip);
            }

            public void onFinish() {
                // When the countdown ends, the button goes back to its idle state and the timer is
                // released.
                timeClear();
            }
        };
    }

    /**
     * 清除计时器
     */
    private void timeCancel() {
        // Nothing has been started or disabled yet, so there is no state to restore.
        if(mTimer == null) {
            return;
        }
        mTimer.cancel();
        timeClear();
    }

    /**
     * 倒计时结束后操作
     */
    private void timeClear() {
        // The null check covers calls made before initView has created the button.
        if (mSendCode != null) {
            mSendCode.setEnabled(true);
            mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        }
        mMillis = 60000;
        // Dropping the timer makes the next send build a new one, and stops timeCancel from
        // cancelling a finished timer again.
        mTimer = null;
    }

    @Override
    public void show() {
        try {
            // System UI is hidden before showing. Exceptions from either call are caught and
            // dropped, so show() never throws.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception ex) {
        }
    }

}
