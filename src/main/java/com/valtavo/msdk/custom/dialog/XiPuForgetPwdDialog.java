/*
 * Shows a password-reset dialog with three inputs (phone, verification code and new password), a
 * send-code link and a confirm button, all built in code and sized from the screen. The send-code
 * link validates the phone and asks the server for a code by GET; on a non-empty reply it starts a
 * countdown that relabels and locks the link until it finishes or the dialog stops. Confirm
 * validates all three fields, locks itself, posts them to the reset URL and, on errcode 0, closes
 * this dialog and opens a success dialog. The callback hears about a title-bar cancel and the
 * success confirm.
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
import com.valtavo.msdk.callback.XiPuForgetPawDialogCallback;
import com.valtavo.msdk.callback.XiPuTitleViewCallBack;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 * 修改密码
 */
public class XiPuForgetPwdDialog extends Dialog {
    private static final String TAG = XiPuForgetPwdDialog.class.getName();
    /**
     * Host activity: it supplies every view, resource name lookup, network check and progress
     * dialog used below.
     */
    private Activity mActivity;
    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;
    private EditAndImgLayout mPhoneEdit;
    private EditAndImgLayout mPawEdit;
    private EditAndImgLayout mAuthCodeEdit;
    private TextView mSendCode;
    private ElevationButton mConfirm;

    //回调
    private XiPuForgetPawDialogCallback mXiPuForgetPawDialogCallback;
    //倒计时
    private long millis = 60 * 1000;
    /**
     * Set by sendTimer and cleared to null by timeClear; it only runs once a code request
     * succeeds.
     */
    private CountDownTimer timer;

    public XiPuForgetPwdDialog(@NonNull Activity activity) {
        // The theme is looked up by resource name at runtime, so a missing "xp_NavigateDialog"
        // style fails here, before the dialog is ever shown.
        super(activity, SOCommonUtil.getRes4Sty(activity, "xp_NavigateDialog"));
        this.mActivity = activity;
    }
    public XiPuForgetPwdDialog(@NonNull Activity activity, XiPuForgetPawDialogCallback callback) {
        super(activity, SOCommonUtil.getRes4Sty(activity, "xp_NavigateDialog"));
        this.mActivity = activity;
        this.mXiPuForgetPawDialogCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initListener, because the listeners are attached to mSendCode
        // and mConfirm, which initView creates.
        setContentView(initView());
        initListener();
        // Back press and outside taps cannot close the dialog; it leaves only through the title
        // cancel, a successful reset, or an outside dismiss.
        this.setCancelable(false);
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        // A clickable root takes touches that land around the white card, so they do not fall
        // through to anything below it.
        mRootLayout.setClickable(true);
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);

        int screenHeight = SODensityUtil.getScreenHeight(mActivity);
        int screenWidth = SODensityUtil.getScreenWidth(mActivity);
        // 此处dialog_width
        int width = 0;
        // 此处dialog_height
        int height = 0;
        // Both sizes come from the shorter screen side, so the card has the same shape in either
        // orientation. For example, on 1080×1920 portrait, width = (int)(1080×0.89) = 961 and
        // height = (int)(1080×0.728) = 786.
        if (screenHeight > screenWidth) {
            // 竖屏
            width = (int) (screenWidth * 0.89);
            height = (int) (screenWidth * 0.728);
        } else {
            // 横屏
            width = (int) (screenHeight * 0.89);
            height = (int) (screenHeight * 0.728);
        }
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerLayoutParams);

        //顶部背景
        View topView = new View(mActivity);
        topView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        // The band is 4% of the card height; with height 786 that is 31 px.
        LinearLayout.LayoutParams topViewparams = new LinearLayout.LayoutParams(width, (int) (height * 0.04));
        mCenterLayout.addView(topView, topViewparams);

        //标题
        TitleView titleView = new TitleView(mActivity)
                .setShowCancel(true)
                .setTitle(SOCommonUtil.S(mActivity, "xp_forget_password"))
                .setLayoutWidth(width)
                .setLayoutHeight(height)
                .setTitleViewListener(new XiPuTitleViewCallBack() {
                    @Override
                    public void onCancel() {
                        dismiss();
                        if (mXiPuForgetPawDialogCallback != null) {
                            mXiPuForgetPawDialogCallback.onCancel(XiPuForgetPwdDialog.this);
                        }
                    }
                }).build();
        mCenterLayout.addView(titleView);

        // Despite its name this is the width of each input row and divider line: 83% of the card,
        // or 797 px for width 961.
        int paddingLeftRight = (int) (width * 0.83);
        // Each input row is 14% of the card height: (int)(786×0.14) = 110 px.
        int elementHeight = (int) (height * 0.14);
        // Divider lines are 1 px tall whatever the screen density.
        int line_height = 1;

        mPhoneEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams phoneEditParams = new LinearLayout.LayoutParams(paddingLeftRight, elementHeight);
        mPhoneEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_red_phone"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_phone"))
                .setIsShowClear(true)
                .setHeight(elementHeight)
                .setLayoutWidth(width)
                .build();
        mCenterLayout.addView(mPhoneEdit, phoneEditParams);

        View line1 = new View(mActivity);
        line1.setBackgroundColor(Color.parseColor("#e3e3e3"));
        // These RelativeLayout params go into a LinearLayout; they still supply the width and
        // height that addView needs.
        RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(paddingLeftRight, line_height);
        mCenterLayout.addView(line1, line1Params);

        LinearLayout authCodeLayout = new LinearLayout(mActivity);
        authCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams authCodeLayoutParams = new LinearLayout.LayoutParams(paddingLeftRight, elementHeight);
        mCenterLayout.addView(authCodeLayout, authCodeLayoutParams);

        mAuthCodeEdit = new EditAndImgLayout(mActivity);
        // With zero width and weight 1 the code field takes whatever row width the send-code link
        // leaves over.
        LinearLayout.LayoutParams authCodeEditParams = new LinearLayout.LayoutParams(0, elementHeight);
        authCodeEditParams.weight=1;
        mAuthCodeEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_auth_code"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_code"))
                .setHeight(elementHeight)
                .setLayoutWidth(width)
                .build();
        authCodeLayout.addView(mAuthCodeEdit, authCodeEditParams);

        mSendCode = new TextView(mActivity);
        mSendCode.setIncludeFontPadding(false);
        mSendCode.setGravity(Gravity.CENTER);
        mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        // Text size is in raw pixels scaled from the card width, e.g. (int)(961×0.042) = 40 px, so
        // it follows the card and not the user's font setting.
        mSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.042));
        mSendCode.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams sendCodeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, elementHeight);
        // Each side margin is 1.5% of the width, 14 px when width is 961.
        sendCodeParams.leftMargin = (int) (width * 0.015);
        sendCodeParams.rightMargin = (int) (width * 0.015);
        authCodeLayout.addView(mSendCode, sendCodeParams);

        //分割线
        View line2 = new View(mActivity);
        line2.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(paddingLeftRight, line_height);
        mCenterLayout.addView(line2, line2Params);

        mPawEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams pawEditParams = new LinearLayout.LayoutParams(paddingLeftRight, elementHeight);
        mPawEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_paw"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_phone_pwd"))
                .setIsShowClear(true)
                .setHeight(elementHeight)
                .setLayoutWidth(width)
                .build();
        mCenterLayout.addView(mPawEdit, pawEditParams);

        //分割线
        View line3 = new View(mActivity);
        line3.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams line3Params = new RelativeLayout.LayoutParams(paddingLeftRight, line_height);
        mCenterLayout.addView(line3, line3Params);

        // 确认
        mConfirm = new ElevationButton(mActivity);
        mConfirm.setLayoutWidth(width);
        mConfirm.setLayoutHeight(height);
        mConfirm.setText(SOCommonUtil.S(mActivity, "xp_space_confirm"));
        mConfirm.build();
        // The button fills the card width; its height is 18% of the card (141 px for 786) and a 7%
        // top margin (55 px) separates it from the last divider.
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.18));
        confirmParams.topMargin = (int) (height * 0.07);
        mCenterLayout.addView(mConfirm, confirmParams);

        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    private void initListener() {
        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is read at click time, so the request uses whatever the field holds at
                // that moment.
                sendVerifyCode(mPhoneEdit.getEditText());
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOLogUtil.d(TAG, "mConfirm click");
                // All three values are read when the button is clicked; checking them is left to
                // forgetForSetNewPwd.
                forgetForSetNewPwd(
                        mPhoneEdit.getEditText(),
                        mAuthCodeEdit.getEditText(),
                        mPawEdit.getEditText()
                );
            }
        });
    }

    /**
     * Checks the network and then each field in turn, stopping at the first failure with a toast.
     * The confirm button is disabled and a progress dialog is shown, both undone in onFinished, so
     * one request is in flight at a time. The phone is trimmed before sending; the code and
     * password are sent exactly as typed.
     */
    private void forgetForSetNewPwd(final String phone, String code, final String pwd ) {
        //************************非空校验********************
        if(!SONetworkUtil.isNetworkAvailable(mActivity)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if(TextUtils.isEmpty(phone)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_empty"));
            return;
        }
        if(TextUtils.isEmpty(code)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_code_empty"));
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_password_empty"));
            return;
        }

        //********************锁定确认按钮，防止重复提交
        mConfirm.setEnabled(false);

        //*************************展示进度框********************
        DialogUtil.getInstance().showProgressDialog(mActivity, false, 0);

        HashMap<String, String> paramsKv = new HashMap<>();
        // The common params go in first, so the specific keys below replace any common entry with
        // the same name.
        paramsKv.putAll(ParamUtil.getCommonParams(mActivity));
        paramsKv.put("app_id", ParamUtil.getAppID());
        paramsKv.put("verify_code", code);
        paramsKv.put("phone", phone.trim());
        paramsKv.put("newpwd", pwd);

        SORequestParams params = new SORequestParams(XiPuConfigInfo.FORGET_PWD_URL, paramsKv);
        // The request goes through XiPuUtil.mActivity rather than this dialog's mActivity, so that
        // static field must be set before confirm is pressed.
        SOHttpConnection.post(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // Its return value is not used; any exception it throws is caught below, where
                    // a SOServertReturnErrorException shows only its own message.
                    SOJsonMapper.fromJson(result);
                    JSONObject object = new JSONObject(result);
                    SOLogUtil.e(XiPuUtil.TAG, object.toString());
                    // The success steps run only when errcode is exactly 0; getInt throws if the
                    // key is missing, which leads to the generic server-error toast.
                    if (object.getInt("errcode") == 0) {
                        //成功
                        try {
                            //截图
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phone, pwd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This dialog is dismissed before the success dialog opens; its fields
                        // stay in memory, so the phone can still be read from them later.
                        dismiss();

                        DialogUtil.getInstance().showChangePawSuccessDialog(mActivity, new XiPuDialogCallback() {

                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                //回调
                                if (mXiPuForgetPawDialogCallback != null) {
                                    //手机号
                                    mXiPuForgetPawDialogCallback.onConfirm(XiPuForgetPwdDialog.this, mPhoneEdit.getEditText());
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }

                        });
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                // Transport failures show the generic server-error text followed by the exception
                // message in parentheses.
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                //取消进度框
                DialogUtil.getInstance().dismissProgressDialog();
                //恢复确认按钮
                mConfirm.setEnabled(true);
            }
        });
    }

    /**
     * 发送验证码接口
     */
    private void sendVerifyCode(final String phoneNum) {
        //************************非空校验********************
        if(!SONetworkUtil.isNetworkAvailable(mActivity)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if(TextUtils.isEmpty(phoneNum)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_empty"));
            return;
        }
        // The format check runs on the untrimmed value, while the request below sends the trimmed
        // one.
        if (!SOCheckUtil.isMobileNO(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_invalid"));
            return;
        }

        //*******************创建计时器*******************
        sendTimer();

        //*************************展示进度框********************
        DialogUtil.getInstance().showProgressDialog(mActivity, true, 0);

        // Only the app id, the platform and the phone are sent; the common params the reset
        // request adds are not included.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("phone", phoneNum.trim());

        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String[] msgArr = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, msgArr.toString());
                    // An empty message array means no countdown, no lock and no toast; the
                    // progress dialog still closes in onFinished.
                    if ( msgArr.length != 0 ) {
                        //开启计时
                        if (timer != null) {
                            // The null check covers timeClear having run since sendTimer created
                            // this timer.
                            timer.start();
                        }
                        //关闭按钮
                        mSendCode.setEnabled(false);

                        //清除焦点，验证码输入框获取焦点
                        mPawEdit.clearFocus();
                        mPawEdit.clearFocus();
                        // Focus moves to the code field so the user can type the code that was
                        // just requested.
                        mAuthCodeEdit.requestFocus();

                        // The first server message is shown as the toast.
                        SOToastUtil.showShort(msgArr[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Only the progress dialog is closed here; the send-code link keeps whatever state
                // onSuccess left it in.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Builds, but does not start, a timer that ticks every second from the current millis value.
     * Because it replaces the field, a timer that is already running is no longer referenced by
     * it.
     */
    private void sendTimer() {
        timer = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long timeLeft) {
                // Storing the time left keeps millis equal to the time remaining on the countdown.
                millis = timeLeft;
                // Integer division truncates the label: 59 400 ms left gives "59s后重发".
                String text = timeLeft / 1000 + "s后重发";
                mSendCode.setText(text);
            }

            @Override
            public void onFinish() {
                //倒计时结束 清除所有
                timeClear();
            }
        };
    }

    /**
     * A null timer means nothing is running and the link is already in its default state, so there
     * is nothing to reset.
     */
    private void timeCancel() {
        if (timer == null) {
            return;
        }
        //取消计时
        timer.cancel();
        //清除所有
        timeClear();
    }

    /**
     * Unlocks the link, restores its label, resets the length to 60 s and drops the timer so the
     * next request starts a full countdown.
     */
    private void timeClear() {
        if (mSendCode != null) {
            mSendCode.setEnabled(true);
            mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        }
        millis = 60 * 1000;
        timer = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog cancels the countdown so onTick no longer updates the link after it
        // has closed.
        timeCancel();
    }

    @Override
    public void show() {
        try {
            // System UI is hidden before super.show(); any exception from either call is caught,
            // so a failed show never reaches the caller.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {

        }
    }

}
