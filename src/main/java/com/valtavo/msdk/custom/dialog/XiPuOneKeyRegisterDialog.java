/*
 * Builds the one-key registration dialog entirely in code. A centered card, sized from the shorter
 * screen side, holds account and password fields, an agreement tick box with links to the
 * agreement and policy texts, and a register button. On create the dialog asks the server for a
 * random account and fills the fields with it. Register checks the network, both fields and the
 * tick, then posts the credentials. A success response is parsed into the shared ParamUtil and
 * SPUtil state, a screenshot of the credentials is taken, and a success dialog replaces this one.
 * Confirming that dialog is passed on to the caller's callback. The title's cancel button
 * dismisses the dialog and reports onCancel.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.callback.XiPuTitleViewCallBack;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;
import java.util.List;

public class XiPuOneKeyRegisterDialog extends Dialog {
    private Activity mActivity;
    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;
    private EditAndImgLayout mAccountEdit, mPawEdit;
    private ElevationButton mRegister;
    private ImageView mChooseRuleImg;
    private TextView mRuleClickContent, mRulePolicyClickContent;
    private XiPuDialogCallback mXiPuDialogCallback;
    private static final String TAG = XiPuOneKeyRegisterDialog.class.getName();

    public XiPuOneKeyRegisterDialog(@NonNull Activity activity, XiPuDialogCallback callback) {
        super(activity, SOCommonUtil.getRes4Sty(activity, "xp_NavigateDialog"));
        mActivity = activity;
        mXiPuDialogCallback = callback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist first: initListener attaches to them, and initData's callback
        // writes into the two fields.
        setContentView(initView());
        initListener();
        // Back presses cannot close the dialog, so the only ways out are the title's cancel or a
        // successful registration.
        setCancelable(false);
        initData();
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        // A clickable root consumes touches that land outside the card.
        mRootLayout.setClickable(true);
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        int layoutW, layoutH;
        //以屏幕较短的一边为基准
        int height = SODensityUtil.getScreenHeight(mActivity);
        int width = SODensityUtil.getScreenWidth(mActivity);
        // The shorter side is the base for both card dimensions. On 1080x1920, in either
        // orientation, layoutW = (int)(1080*0.89) = 961 and layoutH = (int)(1080*0.728) = 786.
        if (height > width) {
            layoutW = (int) (width * 0.89);
            layoutH = (int) (width * 0.728);
        } else {
            layoutH = (int) (height * 0.728);
            layoutW = (int) (height * 0.89);
        }
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(layoutW, layoutH);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerLayoutParams);
        View topView = new View(mActivity);
        topView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        // A top strip 4% of the card height, for example (int)(786*0.04) = 31 px.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(layoutW, (int) (layoutH * 0.04));
        mCenterLayout.addView(topView, topParams);
        TitleView titleView = new TitleView(mActivity);
        titleView.setShowCancel(true).setTitle(SOCommonUtil.S(mActivity, "xp_register_onekey"))
                .setLayoutWidth(layoutW).setLayoutHeight(layoutH)
                .setTitleViewListener(new XiPuTitleViewCallBack() {
                    @Override
                    public void onCancel() {
                        dismiss();
                        if (mXiPuDialogCallback != null) {
                            mXiPuDialogCallback.onCancel(XiPuOneKeyRegisterDialog.this);
                        }
                    }
                });
        mCenterLayout.addView(titleView.build());
        // The fields are 83% of the card width and 14% of its height, for example 797 x 110 for a
        // 961 x 786 card.
        int editW = (int) (layoutW * 0.83);
        int editH = (int) (layoutH * 0.14);
        //账号
        mAccountEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams accountEditParams = new LinearLayout.LayoutParams(editW, editH);
        accountEditParams.topMargin = (int) (layoutH * 0.05);
        mAccountEdit.setHeight(editH).setLayoutWidth(layoutW)
                .setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_user"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_username")).build();
        mCenterLayout.addView(mAccountEdit, accountEditParams);
        View line = new View(mActivity);
        line.setBackgroundColor(Color.parseColor("#e3e3e3"));
        // A 1-pixel divider under each field, as wide as the field.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(editW, 1);
        mCenterLayout.addView(line, lineParams);
        //密码
        mPawEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams pawEditParams = new LinearLayout.LayoutParams(editW, editH);
        mPawEdit.setHeight(editH).setLayoutWidth(layoutW)
                .setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_paw"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_password")).build();
        mCenterLayout.addView(mPawEdit, pawEditParams);
        View line1 = new View(mActivity);
        line1.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams lineParams1 = new RelativeLayout.LayoutParams(editW, 1);
        mCenterLayout.addView(line1, lineParams1);
        //协议布局
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(editW, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5% of the card height above and below the agreement row, for example 39 px.
        ruleParams.topMargin = ruleParams.bottomMargin = (int) (layoutH * 0.05);
        mCenterLayout.addView(linearLayout, ruleParams);
        //协议勾选图标
        mChooseRuleImg = new ImageView(mActivity);
        mChooseRuleImg.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_selector_rule"));
        LinearLayout.LayoutParams imgRuleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgRuleParams.rightMargin = imgRuleParams.leftMargin = (int) (layoutH * 0.018);
        linearLayout.addView(mChooseRuleImg, imgRuleParams);
        // The selected state is the agreement flag that doDeregisterAccount checks; the selector
        // drawable shows it.
        mChooseRuleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseRuleImg.setSelected(!v.isSelected());
            }
        });
        TextView textView = new TextView(mActivity);
        textView.setIncludeFontPadding(false);
        textView.setText(SOCommonUtil.S(mActivity, "xp_protocol1") + " ");
        // The size is in pixels, 3.6% of the card width, for example (int)(961*0.036) = 34. All
        // four pieces of agreement text use this size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutW * 0.036));
        textView.setTextColor(Color.parseColor("#666666"));
        linearLayout.addView(textView);
        // Tapping the leading text toggles the same tick box, so the whole phrase works as its
        // label.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseRuleImg.setSelected(!mChooseRuleImg.isSelected());
            }
        });
        mRuleClickContent = new TextView(mActivity);
        mRuleClickContent.setIncludeFontPadding(false);
        mRuleClickContent.setText(SOCommonUtil.S(mActivity, "xp_protocol2"));
        mRuleClickContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutW * 0.036));
        mRuleClickContent.setTextColor(Color.parseColor("#df3435"));
        linearLayout.addView(mRuleClickContent);
        //和
        TextView textViewAnd = new TextView(mActivity);
        textViewAnd.setIncludeFontPadding(false);
        textViewAnd.setText(" " + SOCommonUtil.S(mActivity, "xp_rule_and") + " ");
        textViewAnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutW * 0.036));
        textViewAnd.setTextColor(Color.parseColor("#666666"));
        linearLayout.addView(textViewAnd);
        mRulePolicyClickContent = new TextView(mActivity);
        mRulePolicyClickContent.setIncludeFontPadding(false);
        mRulePolicyClickContent.setText(SOCommonUtil.S(mActivity, "xp_policy"));
        mRulePolicyClickContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutW * 0.036));
        mRulePolicyClickContent.setTextColor(Color.parseColor("#df3435"));
        linearLayout.addView(mRulePolicyClickContent);
        //注册
        mRegister = new ElevationButton(mActivity);
        mRegister.setLayoutWidth(layoutW).setLayoutHeight(layoutH)
                .setText(SOCommonUtil.S(mActivity, "xp_register_now"))
                .build();
        // Button height is 18% of the card height, for example (int)(786*0.18) = 141 px.
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (layoutH * 0.18));
        mCenterLayout.addView(mRegister, loginParams);
        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    /**
     * Fills both fields with the server's random account and moves focus to the password field. On
     * failure both fields are emptied, so the user must type their own credentials.
     */
    private void initData() {
        NetworkUtil.getInstance().createRandomAccount(mActivity, new XiPuRandomAccountCallback() {
            @Override
            public void onSuccess(String username, String password) {
                mAccountEdit.setEditText(username);
                mPawEdit.setEditText(password);
                mPawEdit.requestFocus();
            }

            @Override
            public void onFailed(String errorMsg) {
                mPawEdit.setEditText("");
                mAccountEdit.setEditText("");
            }
        });
    }

    private void initListener() {
        mRuleClickContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link opens only when a config is loaded. The rule dialogs are built on the
                // shared XiPuUtil.mActivity, not on this dialog's activity.
                if (ParamUtil.getConfigModel() != null) {
                    new XiPuRuleDialog(XiPuUtil.mActivity, SOCommonUtil.S(XiPuUtil.mActivity, "xp_protocol2"), ParamUtil.getConfigModel().getAgreement()).show();
                }
            }
        });
        mRulePolicyClickContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParamUtil.getConfigModel() != null) {
                    new XiPuRuleDialog(XiPuUtil.mActivity, SOCommonUtil.S(XiPuUtil.mActivity, "xp_policy"), ParamUtil.getConfigModel().getPolicy()).show();
                }
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so a user's edits to the generated account
                // are what gets registered.
                doRegisterAccount(mAccountEdit.getEditText(), mPawEdit.getEditText());
            }
        });
    }

    /**
     * Checks run in order: network, username, password, agreement tick. The first failure shows
     * its toast and returns before the button is disabled or anything is sent.
     */
    private void doRegisterAccount(final String username, final String password) {
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_register_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_password_empty"));
            return;
        }
        if (!mChooseRuleImg.isSelected()) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_agree_protocol"));
            return;
        }
        // The button is disabled and a progress dialog shown until onFinished, which blocks
        // repeated submissions while the request is in flight.
        mRegister.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mActivity, false, 0L);
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ParamUtil.getCommonParams(mActivity));
        params.put("app_id", ParamUtil.getAppID());
        // Only the username is trimmed; the password is sent exactly as typed.
        params.put("username", username.trim());
        params.put("password", password);
        final SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REGISTERACCOUNT_URL, params);
        SOHttpConnection.post(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            private UserModel userModel;

            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(XiPuUtil.TAG, result);
                try {
                    // Index 1 of the mapper's result is read as the data object. Any exception
                    // while parsing lands in the catch below, which shows a toast and leaves this
                    // dialog open.
                    String[] strings = SOJsonMapper.fromJson(result);
                    if (strings.length != 0) {
                        XPJSONObject jsonObject = new XPJSONObject(strings[1]);
                        userModel = JSON.parseObject(jsonObject.getStringDef("userentity"), UserModel.class);
                        // The parsed user gets the credentials the user entered, then becomes the
                        // current user and is written to the saved user list.
                        if (userModel != null) {
                            userModel.setUsername(username);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }
                        //解析自定义按钮对象
                        if (jsonObject.has("center")) {
                            List<BallMenuModel> jsonMenuModels = JSON.parseArray(jsonObject.getStringDef("center"), BallMenuModel.class);
                            if (jsonMenuModels != null && jsonMenuModels.size() > 0) {
                                ParamUtil.setMenuModelList(jsonMenuModels);
                            }
                        }
                        //获取公告
                        if (jsonObject.has("notification")) {
                            ParamUtil.setAnnouncementModel(JSON.parseObject(jsonObject.getStringDef("notification"), AnnouncementModel.class));
                        }
                        //获取跑马灯
                        if (jsonObject.has("game_announce_config")) {
                            List<MarqueeModel> marqueeModels = JSON.parseArray(jsonObject.getStringDef("game_announce_config"), MarqueeModel.class);
                            if (marqueeModels != null && marqueeModels.size() > 0) {
                                ParamUtil.setMarqueeModel(marqueeModels.get(0));
                                SOLogUtil.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }
                        // 获取是否需要实名认证
                        if (jsonObject.has("need_identity")) {
                            ParamUtil.setNeedIdentity(jsonObject.getStringDef("need_identity"));
                        }
                        // 获取是否强制实名认证
                        if (jsonObject.has("force_identity")) {
                            ParamUtil.setForceIdentity(jsonObject.getStringDef("force_identity"));
                        }
                        // 获取是否完成实名认证
                        if (jsonObject.has("identity_status")) {
                            ParamUtil.setIdentityStatus(jsonObject.getStringDef("identity_status"));
                        }
                        // 获取是否需要绑定
                        if (jsonObject.has("needbind")) {
                            ParamUtil.setNeedBind(jsonObject.getStringDef("needbind"));
                        }
                        //设置是否显示实名认证
                        if(jsonObject.has("show_identity")){
                            ParamUtil.setShowIdentity(jsonObject.getStringDef("show_identity"));
                        }
                        //获取deviceId
                        if (jsonObject.has("device_id")){
                            SPUtil.setDeviceId(mActivity,jsonObject.getStringDef("device_id"));
                        }
                        // A screenshot failure is caught here, so it cannot stop the dismissal and
                        // the success dialog that follow.
                        try {
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, username, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This dialog closes before the success dialog opens. Only the success
                        // dialog's confirm is passed to the caller; its cancel does nothing.
                        dismiss();
                        XiPuRegisterSuccessDialog dialog = new XiPuRegisterSuccessDialog(mActivity, new XiPuDialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                if (mXiPuDialogCallback != null) {
                                    mXiPuDialogCallback.onConfirm(dialog);
                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        dialog.show();
                    }
                } catch (final Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    // A server-returned error shows its own message; any other exception is
                    // prefixed with the generic server error text.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            // Transport and response-code errors show only a toast; the form stays filled so the
            // user can retry.
            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + error.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException error) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + error.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress dialog opened before posting and re-enables the button that
                // was disabled then.
                DialogUtil.getInstance().dismissProgressDialog();
                mRegister.setEnabled(true);
            }
        });
    }
    /**
     * System UI is hidden before showing. Any exception is caught and ignored, so the dialog then
     * simply does not appear.
     */
    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {
        }
    }
}
