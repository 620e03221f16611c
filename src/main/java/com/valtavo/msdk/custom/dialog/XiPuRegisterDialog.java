/*
 * Builds a phone-number registration dialog entirely in code and drives its two server calls: one
 * sends a verification code, the other registers the account. Layout is built in onCreate, and
 * listeners are attached after it, so every view field is set before any click can reach the
 * request methods. A send-code click checks input, prepares a countdown timer, and starts that
 * timer only once the server answers with a non-empty result. A register click checks all fields
 * and the agreement tick, then posts the form and stores the returned user data and settings
 * through ParamUtil and SPUtil. After that it swaps this dialog for a success dialog that forwards
 * its confirm to the caller's callback.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;
import java.util.List;

/**
 * description:  注册框
 */

public class XiPuRegisterDialog extends Dialog {
    /**
     * Log tag for SOLogUtil output; it is the fully qualified class name, not the simple one.
     */
    private static final String TAG = XiPuRegisterDialog.class.getName();
    /**
     * Caller's callback; it stays null when the one-argument constructor is used, so every use
     * below is null-checked.
     */
    private XiPuDialogCallback mXiPuDialogCallback;
    //布局
    private RelativeLayout mRootLayout;
    //主要布局
    private LinearLayout mCenterLayout;
    //电话
    private EditAndImgLayout mPhoneEdit;
    //验证码
    private EditAndImgLayout mAuthCodeEdit;
    /**
     * Plain TextView used as the "send code" button; its text is replaced by the countdown while
     * the timer runs, and it is disabled during that time.
     */
    private TextView mSendCode;
    //密码
    private EditAndImgLayout mPawEdit;
    //单选按钮
    private ImageView mChooseRuleImg;
    //用户协议
    private TextView mRuleClickContent;
    //隐私策略
    private TextView mRulePolicyClickContent;
    //注册
    private ElevationButton mRegister;

    /**
     * Host activity used for views, resources, toasts and the progress dialog; the network calls
     * and rule dialogs use XiPuUtil.mActivity instead.
     */
    private Activity mActivity;
    //计时器
    private CountDownTimer timer;
    /**
     * Remaining countdown in milliseconds; onTick keeps it current and timeClear resets it to 60
     * 000, and sendTimer uses it as the starting length of each new timer.
     */
    private long millis = 60 * 1000;


    /**
     * Builds the dialog without a callback, so cancel and confirm events are not reported to any
     * caller.
     */
    public XiPuRegisterDialog(@NonNull Activity context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mActivity = context;
    }

    /**
     * Same style as the other constructor, but keeps a callback that receives onCancel from the
     * title bar and onConfirm from the success dialog.
     */
    public XiPuRegisterDialog(@NonNull Activity context, XiPuDialogCallback callback) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mActivity = context;
        mXiPuDialogCallback = callback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is built first, so initListener can attach handlers to fields that
        // initView has already assigned.
        super.onCreate(savedInstanceState);
        setContentView(initView());
        initListener();
        // With cancel disabled, the back key and outside touches do not close the dialog; only the
        // title bar's cancel or a successful registration dismisses it.
        setCancelable(false);
    }
    @Override
    public void show() {
        // Hides the system UI before showing; any exception from either step is caught and
        // dropped, so show() itself does not throw.
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuRegisterDialog.this);
            super.show();
        } catch (Exception e) {

        }
    }
    /**
     * Builds the whole view tree: a full-screen clickable root that centres a white card holding
     * the top strip, title, phone row, code row with send button, password row, agreement line and
     * register button, each sized from the card's width and height.
     */
    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        mRootLayout.setClickable(true);
        //布局
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        //根据屏幕设置
        int width;
        int height;
        int hei = SODensityUtil.getScreenHeight(mActivity);
        int wid = SODensityUtil.getScreenWidth(mActivity);
        // Both sizes follow the shorter screen side, so the card keeps the same shape in either
        // orientation; a 1080 by 1920 portrait screen gives width 961 and height 786, and a
        // landscape screen swaps which side is used.
        if (hei > wid) {
            width = (int) (wid * 0.89);
            height = (int) (wid * 0.728);
        } else {
            height = (int) (hei * 0.728);
            width = (int) (hei * 0.89);
        }

        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerLayoutParams);
        //增加顶部的那条边
        View mDividerLine = new View(mActivity);
        mDividerLine.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        // The top strip is 4% of the card height, about 31 px for the 786 px example.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width, (int) (0.04 * height));
        mCenterLayout.addView(mDividerLine, lineParams);
        // 添加标题栏
        mCenterLayout.addView(new TitleView(mActivity).setShowCancel(true).setTitle(SOCommonUtil.S(mActivity, "xp_register_phone")).setLayoutWidth(width).setLayoutHeight(height).setTitleViewListener(new XiPuTitleViewCallBack() {
            @Override
            public void onCancel() {
                dismiss();
                if (mXiPuDialogCallback != null) {
                    mXiPuDialogCallback.onCancel(XiPuRegisterDialog.this);
                }
            }
        }).build());

        //手机
        int edit_width = (int) (width * 0.83);
        // Input rows are 83% of the card width and 14% of its height; with a 961 by 786 card that
        // is 797 by 110 px.
        int edit_height = (int) (height * 0.14);
        mPhoneEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams su = new LinearLayout.LayoutParams(edit_width, edit_height);
        mPhoneEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_red_phone")).setHint(SOCommonUtil.S(mActivity, "xp_hint_phone")).setIsShowClear(true).setHeight(edit_height).setLayoutWidth(width).build();
        mCenterLayout.addView(mPhoneEdit, su);

        // 添加分隔线
        View view_p = new View(mActivity);
        view_p.setBackgroundColor(Color.parseColor("#e3e3e3"));
        // A 1 px grey rule at row width separates the phone row from the code row; the same
        // pattern is repeated below each row.
        RelativeLayout.LayoutParams params_view1 = new RelativeLayout.LayoutParams(edit_width, 1);
        mCenterLayout.addView(view_p, params_view1);

        //验证码 = 输入框 + 发送验证码
        LinearLayout mEmailPhoneGroup = new LinearLayout(mActivity);
        mEmailPhoneGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(edit_width, edit_height);
        mCenterLayout.addView(mEmailPhoneGroup, params);
        // 验证码输入
        mAuthCodeEdit = new EditAndImgLayout(mActivity);
        // Zero width with weight 1 lets the code input take all space in the row that the
        // send-code text does not use.
        LinearLayout.LayoutParams it = new LinearLayout.LayoutParams(0, edit_height);
        it.weight = 1;
        mAuthCodeEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_auth_code")).setHint(SOCommonUtil.S(mActivity, "xp_hint_code")).
                setHeight(edit_height).setLayoutWidth(width).build();
        mEmailPhoneGroup.addView(mAuthCodeEdit, it);
        //发送验证码
        mSendCode = new TextView(mActivity);
        mSendCode.setIncludeFontPadding(false);
        mSendCode.setGravity(Gravity.CENTER);
        mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        // Text size is set in raw pixels from the card width, so it scales with the card; 4.2% of
        // 961 gives 40 px.
        mSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.042));
        mSendCode.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams send = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, edit_height);
        send.leftMargin = send.rightMargin = (int) (width * 0.015);
        mEmailPhoneGroup.addView(mSendCode, send);

        // 再添加分隔线
        View view1 = new View(mActivity);
        view1.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams params_view2 = new RelativeLayout.LayoutParams(edit_width, 1);
        mCenterLayout.addView(view1, params_view2);

        //输入密码
        mPawEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams param_edit_3 = new LinearLayout.LayoutParams(edit_width, edit_height);
        mPawEdit.setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_paw")).setHint(SOCommonUtil.S(mActivity, "xp_hint_phone_pwd")).setIsShowClear(true).setHeight(edit_height).setLayoutWidth(width).build();
        mCenterLayout.addView(mPawEdit, param_edit_3);

        //添加第三条分隔线
        View view_pa = new View(mActivity);
        view_pa.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams param_view_pa = new RelativeLayout.LayoutParams(edit_width, 1);
        mCenterLayout.addView(view_pa, param_view_pa);
        // 添加单选按钮 -> 政策 服务内容
        LinearLayout mServer = new LinearLayout(mActivity);
        mServer.setGravity(Gravity.CENTER_VERTICAL);
        mServer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams param_server = new LinearLayout.LayoutParams(edit_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Vertical margins of 3.6% of the card height around the agreement line, about 28 px each
        // for the 786 px card.
        param_server.topMargin = param_server.bottomMargin = (int) (height * 0.036);
        mCenterLayout.addView(mServer, param_server);
        //选择框
        mChooseRuleImg = new ImageView(mActivity);
        mChooseRuleImg.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_selector_rule"));
        LinearLayout.LayoutParams checkBoxlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxlayoutParams.leftMargin = checkBoxlayoutParams.rightMargin = (int) (height * 0.018);
        mServer.addView(mChooseRuleImg, checkBoxlayoutParams);

        // Tapping the image flips its selected state; doRegisterPhone reads this state as the
        // user's acceptance of the terms.
        mChooseRuleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseRuleImg.setSelected(!v.isSelected());
            }
        });

        TextView mRuleStaticContent = new TextView(mActivity);
        mRuleStaticContent.setIncludeFontPadding(false);
        mRuleStaticContent.setText(SOCommonUtil.S(mActivity, "xp_protocol1")+" ");
        mRuleStaticContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.036));
        mRuleStaticContent.setTextColor(Color.parseColor("#666666"));
        mServer.addView(mRuleStaticContent);

        // The plain lead-in text toggles the same selected state, so tapping either the box or
        // this text has the same effect.
        mRuleStaticContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseRuleImg.setSelected(!mChooseRuleImg.isSelected());
            }
        });

        mRuleClickContent = new TextView(mActivity);
        mRuleClickContent.setIncludeFontPadding(false);
        mRuleClickContent.setText(SOCommonUtil.S(mActivity, "xp_protocol2"));
        mRuleClickContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.036));
        mRuleClickContent.setTextColor(Color.parseColor("#df3435"));
        mServer.addView(mRuleClickContent);

        TextView mRuleStaticContent_and = new TextView(mActivity);
        mRuleStaticContent_and.setIncludeFontPadding(false);
        mRuleStaticContent_and.setText(" "+SOCommonUtil.S(mActivity, "xp_rule_and") + " ");
        mRuleStaticContent_and.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.036));
        mRuleStaticContent_and.setTextColor(Color.parseColor("#666666"));
        mServer.addView(mRuleStaticContent_and);

        mRulePolicyClickContent = new TextView(mActivity);
        mRulePolicyClickContent.setIncludeFontPadding(false);
        mRulePolicyClickContent.setText(SOCommonUtil.S(mActivity, "xp_policy"));
        mRulePolicyClickContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.036));
        mRulePolicyClickContent.setTextColor(Color.parseColor("#df3435"));
        mServer.addView(mRulePolicyClickContent);
        //下面的注册按钮
        mRegister = new ElevationButton(mActivity);
        mRegister.setLayoutWidth(width).setLayoutHeight(height).setText(SOCommonUtil.S(mActivity, "xp_register_now")).build();
        // The register button fills the card width and takes 18% of the card height.
        LinearLayout.LayoutParams mButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.18 * height));
        mCenterLayout.addView(mRegister, mButtonParams);


        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    /**
     * Wires the clickable views to their actions; it must run after initView, because every view
     * it uses is created there.
     */
    private void initListener() {
        //注册->选择相应的选项->协议
        mRuleClickContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement and policy views only open when a config model is loaded;
                // otherwise the click does nothing and shows no message.
                if (ParamUtil.getConfigModel() != null) {
                    XiPuRuleDialog mNavigateDialog = new XiPuRuleDialog(XiPuUtil.mActivity, SOCommonUtil.S(XiPuUtil.mActivity, "xp_protocol2"), ParamUtil.getConfigModel().getAgreement());
                    mNavigateDialog.show();
                }
            }
        });
        //注册->选择相应的选项->隐私策略
        mRulePolicyClickContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取接口内容
                if (ParamUtil.getConfigModel() != null) {
                    XiPuRuleDialog mNavigateDialog = new XiPuRuleDialog(XiPuUtil.mActivity, SOCommonUtil.S(XiPuUtil.mActivity, "xp_policy"), ParamUtil.getConfigModel().getPolicy());
                    mNavigateDialog.show();
                }

            }
        });
        //注册->发送验证码
        mSendCode.setOnClickListener(new View.OnClickListener() {
            // The current phone text is read at click time and passed on; all checks happen inside
            // sendVerifyCode.
            @Override
            public void onClick(View v) {
                //请求发送验证码按钮
                sendVerifyCode(mPhoneEdit.getEditText());
            }
        });

        //注册->立即注册
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求立即注册按钮
                doRegisterPhone(mPhoneEdit.getEditText(), mAuthCodeEdit.getEditText(), mPawEdit.getEditText());
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(final String phone) {
        // 1、判断网络，以及当前手机号是否为空 或者 不合法
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_empty"));
            return;
        }
        // Checks run in order (network, empty, format), and the first one that fails shows its own
        // toast and stops, so no timer or request is created for bad input.
        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_invalid"));
            return;
        }
        //创建倒计时，请求成功后开始
        sendTimer();
        // 2、开始请求
        DialogUtil.getInstance().showProgressDialog(mActivity, true, 0);
        // The code request sends app id, platform and the trimmed phone as query parameters of a
        // GET.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", ParamUtil.getAppID());
        map.put("platform", ParamUtil.getPlatform());
        map.put("phone", phone.trim());
        SORequestParams params = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, map);
        SOHttpConnection.get(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // The raw response is turned into a string array; an empty array is treated as
                    // no usable answer and leaves the button and countdown as they were.
                    String[] cell = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, cell.toString());
                    if (cell.length != 0) {
                        if (timer != null) {
                            timer.start();
                        }
                        // On success the countdown starts, the button is disabled until the timer
                        // ends, focus moves to the code field, and the first element is shown as a
                        // toast.
                        mSendCode.setEnabled(false);
                        mPhoneEdit.clearFocus();
                        mPawEdit.clearFocus();
                        mAuthCodeEdit.requestFocus();
                        SOToastUtil.showShort(cell[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    // An SOServertReturnErrorException raised in this block shows only its own
                    // message; any other exception shows the generic server-error text with the
                    // message in brackets.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean b) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // onFinished closes the progress dialog that was opened before the request,
                // whatever the outcome.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 定时发送验证码
     */
    private void sendTimer() {
        // Ticks once per second from millis down to zero; each tick stores the remaining time, so
        // millis always reflects the running countdown.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {
                millis = l;
                // Whole seconds are found by integer division; a tick at 59 999 ms shows 59s.
                String text = (l / 1000) + "s后重发";
                mSendCode.setText(text);
            }

            @Override
            public void onFinish() {
                // At the end, the button is re-enabled, its label restored, millis reset and the
                // timer reference cleared.
                timeClear();
            }
        };
    }

    /**
     * 执行注册动作
     */
    private void doRegisterPhone(final String phone, final String code, final String password) {
        //1、检查当前合法性
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }
        // Only emptiness is checked for phone, code and password here; the phone format check
        // exists only in sendVerifyCode.
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_code_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_password_empty"));
            return;
        }
        // Registration is blocked until the agreement image is selected, using the state that the
        // box and lead-in text toggle.
        if (!mChooseRuleImg.isSelected()) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_agree_protocol"));
            return;
        }
        // The button stays disabled while the request is in flight and is re-enabled only in
        // onFinished, which stops repeat submissions.
        mRegister.setEnabled(false);
        // 2、开始请求
        DialogUtil.getInstance().showProgressDialog(mActivity, true, 0);
        HashMap<String, String> map = new HashMap<>();
        // Common parameters go in first, so the app id, code, phone and password written after
        // them replace any keys of the same name.
        map.putAll(ParamUtil.getCommonParams(mActivity));
        map.put("app_id", ParamUtil.getAppID());
        map.put("verify_code", code);
        map.put("phone", phone.trim());
        map.put("password", password);
        SORequestParams params = new SORequestParams(XiPuConfigInfo.REGISTERPHONE_URL, map);
        // Registration is sent as a POST; its callbacks share the same error handling as the code
        // request.
        SOHttpConnection.post(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            // Holds the parsed user for this response only; each request gets a new callback
            // object.
            private UserModel userModel;
            @Override
            public void onSuccess(String result) {
                try {
                    String[] cell = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, cell.toString());
                    if (cell.length != 0) {
                        // The second element of the response array is parsed as a JSON object; the
                        // fields read from it below are each read only if the key is present.
                        XPJSONObject mXPJSONObject = new XPJSONObject(cell[1]);
                        //获取用户实体
                        userModel = JSON.parseObject(mXPJSONObject.getStringDef("userentity"), UserModel.class);
                        //保存用户实体
                        if (userModel != null) {
                            // The user model from the server is given the typed phone and password
                            // before it is stored and added to the saved user list.
                            userModel.setUsername(phone);
                            userModel.setPassword(password);
                            //存到本地
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }
                        //获取用户按钮
                        if (mXPJSONObject.has("center")) {
                            List<BallMenuModel> menuModelList = JSON.parseArray(mXPJSONObject.getStringDef("center"), BallMenuModel.class);
                            // The menu list is replaced only when the server sends a non-empty
                            // list, so a missing or empty "center" keeps the previous one.
                            if (menuModelList != null && menuModelList.size() > 0) {
                                ParamUtil.setMenuModelList(menuModelList);
                            }
                        }
                        //获取公告窗口
                        if (mXPJSONObject.has("notification")) {
                            AnnouncementModel announcementModel = JSON.parseObject(mXPJSONObject.getStringDef("notification"), AnnouncementModel.class);
                            ParamUtil.setAnnouncementModel(announcementModel);
                        }
                        //获取公告
                        if (mXPJSONObject.has("game_announce_config")) {
                            // Only the first marquee entry is kept; an empty or unparseable list
                            // clears any previous marquee, while a missing key leaves it
                            // unchanged.
                            List<MarqueeModel> marqueeModelList = JSON.parseArray(mXPJSONObject.getStringDef("game_announce_config"), MarqueeModel.class);
                            if (marqueeModelList != null && marqueeModelList.size() > 0) {
                                ParamUtil.setMarqueeModel(marqueeModelList.get(0));
                                Log.d(XiPuUtil.TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }
                        //获取实名制
                        if (mXPJSONObject.has("need_identity")) {
                            // The identity and binding flags are stored as the raw strings the
                            // server sends, and each one is set only when its key is present.
                            ParamUtil.setNeedIdentity(mXPJSONObject.getStringDef("need_identity"));
                        }
                        if (mXPJSONObject.has("force_identity")) {
                            ParamUtil.setForceIdentity(mXPJSONObject.getStringDef("force_identity"));
                        }
                        //实名状态
                        if (mXPJSONObject.has("identity_status")) {
                            ParamUtil.setIdentityStatus(mXPJSONObject.getStringDef("identity_status"));
                        }
                        if (mXPJSONObject.has("needbind")) {
                            ParamUtil.setNeedBind(mXPJSONObject.getStringDef("needbind"));
                        }
                        if (mXPJSONObject.has("show_identity")) {
                            ParamUtil.setShowIdentity(mXPJSONObject.getStringDef("show_identity"));
                        }
                        if (mXPJSONObject.has("device_id")) {
                            // The device id sent by the server is saved through SPUtil for later
                            // use.
                            SPUtil.setDeviceId(XiPuUtil.mActivity, mXPJSONObject.getStringDef("device_id"));
                        }
                        //保存用户
                        try {
                            // Any exception from screenCapture is caught and printed here, so it
                            // does not stop the dismiss and success dialog that follow.
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phone, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //消除此窗口
                        dismiss();
                        //显示注册成功之后的窗口
                        XiPuRegisterSuccessDialog mXiPuRegisterSuccessDialog = new XiPuRegisterSuccessDialog(mActivity, new XiPuDialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                // The success dialog's confirm is passed to the caller with that
                                // dialog as the argument, while its cancel is ignored.
                                if (mXiPuDialogCallback != null)
                                    mXiPuDialogCallback.onConfirm(dialog);
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        mXiPuRegisterSuccessDialog.show();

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
            public void onHttpError(Throwable e, boolean b) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
                // The register button is enabled again after every outcome, including after a
                // successful registration when this dialog is already dismissed.
                mRegister.setEnabled(true);
            }
        });
    }

    /**
     * 时间取消发送验证码
     */
    private void timeCancel() {
        // Does nothing when no timer exists; otherwise it stops the countdown and restores the
        // button through timeClear.
        if (timer == null) {
            return;
        }
        timer.cancel();
        timeClear();
    }

    private void timeClear() {
        if (mSendCode != null) {
            mSendCode.setEnabled(true);
            mSendCode.setText(SOCommonUtil.S(mActivity, "xp_send_verify_code"));
        }
        // Resets millis to the full 60 seconds so the next timer starts over, not from a time left
        // over by an interrupted countdown.
        millis = 60 * 1000;
        timer = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog, including by dismiss, cancels the countdown so its ticks no longer
        // update the button.
        timeCancel();
    }
}
