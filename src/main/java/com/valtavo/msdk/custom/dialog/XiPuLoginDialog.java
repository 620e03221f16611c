/*
 * Builds and runs the SDK's account login dialog entirely in code. The dialog is a centered card
 * with account and password fields, a saved-account dropdown, links to forgot-password, phone and
 * one-key registration, and a hidden parameter panel. onCreate and resetView build the views, then
 * wire the listeners, then load saved accounts and config rows, always in that order. Login posts
 * the typed credentials and stores the returned user and flags in ParamUtil. userCallBack then
 * queues follow-up dialogs (identity, phone binding, announcement) in dialogList. runDialog shows
 * them one at a time, and once the queue is empty loginCallBack reports the result to the SDK
 * callback and closes the dialog.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuAccountCallBack;
import com.valtavo.msdk.callback.XiPuConfigCallback;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.callback.XiPuEditAndImgCallBack;
import com.valtavo.msdk.callback.XiPuForgetPawDialogCallback;
import com.valtavo.msdk.callback.XiPuTitleClickCallBack;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.adapter.ConfigAdapter;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.custom.view.AccountView;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.BaiDuUtils;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.GDTUtils;
import com.valtavo.msdk.util.HIOUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements XiPuConfigCallback and passes itself to ConfigAdapter, so taps on parameter-panel
 * rows arrive in configListItemClick.
 */
@SuppressWarnings("unchecked")
public class XiPuLoginDialog extends Dialog implements XiPuConfigCallback {

    private static final String TAG = XiPuLoginDialog.class.getName();
    private RelativeLayout mConfigLayout;
    private ListView mConfigListView;
    private RelativeLayout mRootLayout;
    private LinearLayout mCenterLayout;  //保持宽高比
    private EditAndImgLayout mAccountEdit;  //账号输入框；
    private EditAndImgLayout mPawEdit;  //密码输入框；
    private ElevationButton mLogin;    //登录按钮；
    private TextView mForgetPaw;    //忘记密码；
    private TextView mPhoneRegister;    //手机注册；
    private TextView mOneKeyRegister;   //一键注册；
    private Activity mActivity;
    private RelativeLayout mAccountDataLayout;  //账号下拉列表布局；
    private AccountView mAccountView;  //账号下拉列表；
    /**
     * Queue of follow-up steps after a login. userCallBack clears and refills it, and runDialog
     * takes items off the front until it is empty.
     */
    private ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE> dialogList = new ArrayList<>();
    private ConfigAdapter configAdapter;
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * Card size in pixels, computed in initView and reused by initData and by every child size
     * ratio.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Width of the input rows, 83 percent of layoutWidth. It is also passed to AccountView as the
     * dropdown width.
     */
    private int editLayoutWidth;

    /**
     * The theme style is resolved by resource name through SOCommonUtil. The Activity is kept
     * because every view and helper call below needs it as context.
     */
    public XiPuLoginDialog(@NonNull Activity context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListener and initData both dereference views created by initView, so this order is
        // required. setCancelable(false) stops back presses from closing the login step.
        setContentView(initView());
        initListener();
        initData();
        setCancelable(false);
    }

    /**
     * Rebuilds the dialog from scratch. It is used when phone binding is cancelled, after a
     * successful login has emptied mRootLayout. Listeners and data must be wired again because
     * initView creates all-new view objects.
     */
    public void resetView() {
        if (mRootLayout != null) {
            mRootLayout.removeAllViews();
        }
        setContentView(initView());
        initListener();
        initData();
    }

    private View initView() {
        mRootLayout = new RelativeLayout(mActivity);
        // A clickable root consumes taps on the dimmed area around the card, so they do not fall
        // through.
        mRootLayout.setClickable(true);
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rl = null;
        int height = SODensityUtil.getScreenHeight(mActivity);
        int width = SODensityUtil.getScreenWidth(mActivity);
        // The card is always sized from the shorter screen side, so its shape stays the same in
        // both orientations. For example, 1080x1920 portrait and 1920x1080 landscape both give 961
        // by 786 px (1080 * 0.89 and 1080 * 0.728).
        if (height > width) {
            layoutWidth = (int) (width * 0.89);
            layoutHeight = (int) (width * 0.728);
        } else {
            layoutHeight = (int) (height * 0.728);
            layoutWidth = (int) (height * 0.89);
        }
        rl = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(rl);

        View topBgView = new View(mActivity);
        topBgView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_bg_login_top_view"));
        // Thin decorative strip across the top of the card, 4 percent of the card height.
        LinearLayout.LayoutParams topBgLL = new LinearLayout.LayoutParams(layoutWidth, (int) (layoutHeight * 0.04));
        mCenterLayout.addView(topBgView, topBgLL);

        TitleView titleView = new TitleView(mActivity);
        titleView.setShowCancel(false).setTitle(SOCommonUtil.S(mActivity, "xp_login"))
                .setLayoutWidth(layoutWidth).setLayoutHeight(layoutHeight).setTitleClickListener(new XiPuTitleClickCallBack() {
            @Override
            public void onClick(View v) {

                // Each title tap calls XiPuUtil.setDEVELOPER_COUNT(). The hidden parameter panel
                // appears only when that call returns true.
                if (XiPuUtil.setDEVELOPER_COUNT()) {
                    if (mConfigLayout != null) {
                        mConfigLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        mCenterLayout.addView(titleView.build());

        editLayoutWidth = (int) (layoutWidth * 0.83);
        // This local shadows the field and holds the row height, 14 percent of the card (110 px
        // for a 786 px card). From here on, this.layoutHeight is still the card height.
        int layoutHeight = (int) (this.layoutHeight * 0.14);

        mAccountEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(editLayoutWidth, layoutHeight);
        editParams.topMargin = (int) (this.layoutHeight * 0.04);
        mAccountEdit.setHeight(layoutHeight).setLayoutWidth(layoutWidth)
                .setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_user"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_username"))
                .setRightIcon(SOCommonUtil.getRes4Dra(mActivity, "xp_selector_arrow"))
                .setEditAndImgListener(new XiPuEditAndImgCallBack() {
                    @Override
                    public void onMenuClick(View v) {
                        if (mAccountDataLayout != null) {
                            // The right arrow of the account field toggles the saved-account
                            // dropdown between shown and gone.
                            mAccountDataLayout.setVisibility(mAccountDataLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    }
                }).build();
        mCenterLayout.addView(mAccountEdit, editParams);

        // bottomRL is a RelativeLayout so that the dropdown added later can overlay the password
        // and button rows instead of pushing them down.
        RelativeLayout bottomRL = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams bottomLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCenterLayout.addView(bottomRL, bottomLLParams);

        LinearLayout inputLayout = new LinearLayout(mActivity);
        inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        bottomRL.addView(inputLayout, bottomLLParams);

        View view = new View(mActivity);
        view.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams view1ll = new RelativeLayout.LayoutParams(editLayoutWidth, 1);
        inputLayout.addView(view, view1ll);

        mPawEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams pawParams = new LinearLayout.LayoutParams(editLayoutWidth, layoutHeight);
        mPawEdit.setHeight(layoutHeight).setLayoutWidth(layoutWidth)
                .setIcon(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_paw"))
                .setHint(SOCommonUtil.S(mActivity, "xp_hint_password")).setShowPawMode(true)
                .setRightIcon(SOCommonUtil.getRes4Dra(mActivity, "xp_selector_paw")).build();
        inputLayout.addView(mPawEdit, pawParams);

        View view2 = new View(mActivity);
        view2.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams view2ll = new RelativeLayout.LayoutParams(editLayoutWidth, 1);
        inputLayout.addView(view2, view2ll);

        mLogin = new ElevationButton(mActivity);
        mLogin.setLayoutWidth(layoutWidth).setLayoutHeight(this.layoutHeight)
                .setText(SOCommonUtil.S(mActivity, "xp_login_but")).build();
        // The button is 18 percent of the card height tall, with a 7 percent gap above it.
        LinearLayout.LayoutParams logLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.layoutHeight * 0.18));
        logLL.topMargin = (int) (this.layoutHeight * 0.07);
        inputLayout.addView(mLogin, logLL);

        LinearLayout labelLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams.bottomMargin = (int) (this.layoutHeight * 0.022);
        inputLayout.addView(labelLayout, labelParams);

        mForgetPaw = new TextView(mActivity);
        mForgetPaw.setIncludeFontPadding(false);
        mForgetPaw.setGravity(Gravity.CENTER);
        mForgetPaw.setText(SOCommonUtil.S(mActivity, "xp_forget_password"));
        mForgetPaw.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        mForgetPaw.setTextColor(Color.parseColor("#666666"));
        // The three links share these params: zero width with weight 1 splits the row into equal
        // thirds.
        LinearLayout.LayoutParams forgetLL = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        forgetLL.weight = 1;
        labelLayout.addView(mForgetPaw, forgetLL);

        mPhoneRegister = new TextView(mActivity);
        mPhoneRegister.setIncludeFontPadding(false);
        mPhoneRegister.setGravity(Gravity.CENTER);
        mPhoneRegister.setText(SOCommonUtil.S(mActivity, "xp_register_phone"));
        mPhoneRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        mPhoneRegister.setTextColor(Color.parseColor("#df3435"));
        labelLayout.addView(mPhoneRegister, forgetLL);

        mOneKeyRegister = new TextView(mActivity);
        mOneKeyRegister.setIncludeFontPadding(false);
        mOneKeyRegister.setGravity(Gravity.CENTER);
        mOneKeyRegister.setText(SOCommonUtil.S(mActivity, "xp_register_onekey"));
        mOneKeyRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutWidth * 0.042));
        mOneKeyRegister.setTextColor(Color.parseColor("#df3435"));
        labelLayout.addView(mOneKeyRegister, forgetLL);

        //======================================账号下拉列表================================================

        mAccountDataLayout = new RelativeLayout(mActivity);
        mAccountDataLayout.setClickable(true);
        mAccountDataLayout.setBackgroundResource(SOCommonUtil.getRes4Mip(mActivity, "xp_bg_acc_list"));
        // The dropdown is 3 percent wider than the input rows and 54 percent of the card height.
        // initData gives AccountView the same height.
        RelativeLayout.LayoutParams accountDataRL = new RelativeLayout.LayoutParams(editLayoutWidth + (int) (editLayoutWidth * 0.03), (int) (this.layoutHeight * 0.54));
        accountDataRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // It is added after inputLayout, so when visible it draws on top of the password field and
        // buttons.
        bottomRL.addView(mAccountDataLayout, accountDataRL);
        mAccountDataLayout.setVisibility(View.GONE);

        mAccountView = new AccountView(mActivity);
        mAccountDataLayout.addView(mAccountView);

        //==========================参数config显示=======================

        mConfigLayout = new RelativeLayout(mActivity);
        mConfigLayout.setClickable(true);
        mConfigLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity, "xp_round_bg_white"));
        // Reuses the card's LayoutParams, so the panel has exactly the card's size and centered
        // position. Because it is added after mCenterLayout, it covers the card.
        mConfigLayout.setLayoutParams(rl);

        mConfigListView = new ListView(mActivity);
        mConfigListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mConfigLayout.addView(mConfigListView);

        ImageView closeBtn = new ImageView(mActivity);
        closeBtn.setClickable(true);
        closeBtn.setBackgroundResource(SOCommonUtil.getRes4Mip(mActivity, "xp_icon_clear"));
        // Close icon in the panel's top-right corner. Its size and margins are scaled through
        // SODensityUtil.fromPxWidth.
        RelativeLayout.LayoutParams clearRL = new RelativeLayout.LayoutParams(SODensityUtil.fromPxWidth(mActivity, 36), SODensityUtil.fromPxWidth(mActivity, 36));
        clearRL.topMargin = SODensityUtil.fromPxWidth(mActivity, 10);
        clearRL.rightMargin = SODensityUtil.fromPxWidth(mActivity, 10);
        clearRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mConfigLayout.addView(closeBtn, clearRL);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfigLayout != null) {
                    mConfigLayout.setVisibility(View.GONE);
                }
            }
        });

        // The panel stays hidden until a title tap unlocks it.
        mConfigLayout.setVisibility(View.GONE);

        mRootLayout.addView(mCenterLayout);
        mRootLayout.addView(mConfigLayout);

        return mRootLayout;
    }

    private void initListener() {

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        mForgetPaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog is dismissed first. The forgot-password callbacks call show()
                // again when that flow ends.
                dismiss();
                showForgetPwdDialog();

            }
        });

        mPhoneRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register dialog's callbacks either re-show this dialog on cancel or continue
                // into userCallBack on confirm.
                dismiss();
                showPhoneRegisterDialog();
            }
        });

        mOneKeyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here, because showOneKeyRegisterDialog may refuse and must
                // leave the login dialog visible.
                showOneKeyRegisterDialog();
            }
        });
    }

    private void initData() {

        if (mAccountView != null) {

            // Loads the saved accounts from ParamUtil into the dropdown and handles picking or
            // deleting an entry.
            mAccountView.setHeight((int) (layoutHeight * 0.54)).setWidth(editLayoutWidth).setLayoutWidth(layoutWidth)
                    .setUserModelList(ParamUtil.getUserModelList())
                    .setXiPuAccountCallBack(new XiPuAccountCallBack() {
                        @Override
                        public void onAccountItemClick(UserModel userModel) {
                            // Picking a saved account fills both fields, closes the dropdown and
                            // resets the arrow icon to its unselected state.
                            mAccountEdit.setEditText(userModel.getUsername());
                            mPawEdit.setEditText(userModel.getPassword());
                            mAccountDataLayout.setVisibility(View.GONE);
                            mAccountEdit.setRightIconSelected(false);
                        }

                        @Override
                        public void onRemoveAccount(UserModel userModel) {
                            SOLogUtil.d(TAG, "onRemoveAccount: " + userModel.toString());
                            SOLogUtil.d(TAG, "onRemoveAccount1111 size: " + ParamUtil.getUserModelList().size());

                            // Works on a copy of the saved list, then saves the result through
                            // ParamUtil.setUserModelList. An account is only removed when the list
                            // contains an equal entry; otherwise nothing is saved.
                            List<UserModel> list = new ArrayList();
                            list.addAll(ParamUtil.getUserModelList());

                            if (list.contains(userModel)) {
                                list.remove(userModel);
                                ParamUtil.setUserModelList(mActivity,list);
                            }

                            SOLogUtil.d(TAG, "onRemoveAccount2222 size: " + ParamUtil.getUserModelList().size());

                            // Rebuilds the dropdown from the updated list. It then refills the
                            // fields from the new last entry, or clears them when no account is
                            // left.
                            mAccountView.setUserModelList(ParamUtil.getUserModelList()).build();

                            obtainLastUserInfo();

                        }
                    }).build();
        }
        // Prefills the fields with the last saved account, or clears them if there is none.
        obtainLastUserInfo();

        // The adapter starts empty, and obtainLastConfigInfo fills in the parameter rows right
        // after.
        configAdapter = new ConfigAdapter(mActivity, new String[]{}, this);
        mConfigListView.setAdapter(configAdapter);
        obtainLastConfigInfo();

    }

    //==============================================================忘记密码=========================================
    private void showForgetPwdDialog() {
        SOLogUtil.d(TAG, "showForgetPwdDialog()");
        // On confirm, the account entered in the forgot-password flow is put in the account field.
        // The password is cleared and focused so the user can type the new one.
        XiPuForgetPwdDialog dialog = new XiPuForgetPwdDialog(XiPuUtil.mActivity, new XiPuForgetPawDialogCallback() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XiPuLoginDialog.this.show();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String account) {
                mAccountEdit.setEditText(account);
                mPawEdit.setEditText("");
                mPawEdit.requestFocus();
                XiPuLoginDialog.this.show();
            }
        });
        dialog.show();
    }

    //============================================================一键注册==========================================
    private void showOneKeyRegisterDialog() {
        SOLogUtil.d(TAG, "showOneKeyRegisterDialog()");
        // One-key registration is refused with a hint toast whenever at least one account is
        // already saved on the device.
        if (ParamUtil.getUserModelList().size() > 0) {
            SOToastUtil.showShort(mActivity.getString(SOCommonUtil.getRes4Str(mActivity, "xp_one_key_hint")));
            return;
        }
        dismiss();
        // Cancelling returns to this dialog. Confirming continues into userCallBack with no login
        // request from this class.
        XiPuOneKeyRegisterDialog dialog = new XiPuOneKeyRegisterDialog(mActivity, new XiPuDialogCallback() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XiPuLoginDialog.this.show();
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                userCallBack();
            }
        });
        dialog.show();
    }

    //==========================================================手机注册============================================
    private void showPhoneRegisterDialog() {
        SOLogUtil.d(XiPuUtil.TAG, "showPhoneRegisterDialog()");
        // Same pattern as one-key registration: cancel re-shows the login dialog and confirm runs
        // userCallBack.
        XiPuRegisterDialog dialog = new XiPuRegisterDialog(mActivity, new XiPuDialogCallback() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XiPuLoginDialog.this.show();
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                userCallBack();
            }
        });
        dialog.show();
    }

    /**
     * Prefills from the last entry of the saved list, and always finishes by rebuilding the
     * dropdown from ParamUtil.
     */
    public void obtainLastUserInfo() {
        List<UserModel> list = ParamUtil.getUserModelList();
        if (list != null && list.size() > 0) {
            // With three saved accounts, for example, the one at index 2 is shown and focus moves
            // to the password field.
            UserModel entity = list.get(list.size() - 1);
            mAccountEdit.setEditText(entity.getUsername());
            mPawEdit.setEditText(entity.getPassword());
            mPawEdit.requestFocus();
        } else {
            // With no saved accounts, the dropdown is closed, both fields are cleared and focus
            // goes to the account field.
            mAccountEdit.setRightIconSelected(false);
            mAccountDataLayout.setVisibility(View.GONE);
            mPawEdit.setEditText("");
            mAccountEdit.setEditText("");
            mAccountEdit.requestFocus();
        }
        mAccountView.setUserModelList(ParamUtil.getUserModelList()).build();

    }

    public void obtainLastConfigInfo() {
        // Each row has the form "label :  value". configListItemClick relies on the first colon to
        // split the label from the value. The environment row reads testApi whenever
        // XiPuConfigInfo.SERVER_URL contains "test", and api otherwise.
        String[] strings = new String[]{
                "sdk_code :  88"
                , "pkg_name :  " + mActivity.getPackageName()
                , "xp_channel :  " + ParamUtil.getChannel()
                , "environment :  " + (XiPuConfigInfo.SERVER_URL.contains("test") ? "testApi" : "api")
                , "kid :  " + ParamUtil.getCommonParams(mActivity).get("kid")
                , "oaid :  " + ParamUtil.getOaid()
                , "ip :  " + ParamUtil.getIP()
                , "app_id :  " + ParamUtil.getAppID()
                , "app_secret :  " + ParamUtil.getAppsecret()

                , "use_splash :  " + ParamUtil.isUseSplash()
                , "use_jrtt :  " + ParamUtil.isUseJrtt()
                , "jrtt_id :  " + ParamUtil.getJrttAid()
                , "jrtt_appname :  " + ParamUtil.getJrttAppName()
                , "jrtt_channel :  " + ParamUtil.getJrttChannel()
                , "use_uc :  " + ParamUtil.isUseUC()
                , "uc_id :  " + ParamUtil.getUCAppId()
                , "uc_appname :  " + ParamUtil.getUCAppName()
                , "uc_appchannel :  " + ParamUtil.getUCAppChannel()
                , "use_gdt:" + ParamUtil.isUseGDT()
                , "gdt_id :  " + GDTUtils.getInstance().getUserActionSetID(mActivity)
                , "gdt_key :  " + GDTUtils.getInstance().getAppSecretKey(mActivity)
                , "use_ks: " + ParamUtil.isUseKS()
                , "ks_appid :  " + KSUtils.getInstance().getKSAppid(mActivity)
                , "ks_appname :  " + KSUtils.getInstance().getKSAppName(mActivity)
                , "ks_channel :  " + KSUtils.getInstance().getKSChannel(mActivity)
                , "use_baidu :" + ParamUtil.isUseBaiDu()
                , "baidu_useractionsetid :  " + BaiDuUtils.getInstance().getUserActionSetID(mActivity)
                , "baidu_appsecretkey :  " + BaiDuUtils.getInstance().getAppSecretKey(mActivity)

        };

        // Replaces the adapter's rows with this array.
        configAdapter.notifyUserDataChange(strings);
    }

    //=============================================================登录==============================================
    private void doLogin() {

        // Local checks run before any request: first the network, then an empty account, then an
        // empty password. Each failure shows a toast and stops.
        if (!SONetworkUtil.isNetworkAvailable(mActivity)) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(mAccountEdit.getEditText())) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_username_empty"));
            return;
        }

        if (TextUtils.isEmpty(mPawEdit.getEditText())) {
            SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_password_empty"));
            return;
        }

        loginNetWork(mAccountEdit.getEditText(), mPawEdit.getEditText());
    }

    private void loginNetWork(final String username, final String password) {

        // The button stays disabled and the progress dialog stays up until onFinished, which
        // blocks repeated submits while the request runs.
        mLogin.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mActivity, false, 0);
        HashMap<String, String> params = new HashMap<>();
        // The common parameters go in first, so app_id, username and password overwrite any key
        // with the same name.
        params.putAll(ParamUtil.getCommonParams(mActivity));
        params.put("app_id", ParamUtil.getAppID());
        params.put("username", username);
        params.put("password", password);
        SORequestParams entity = new SORequestParams(XiPuConfigInfo.LOGIN_URL, params);
        SOHttpConnection.post(XiPuUtil.mActivity, entity, new SOCallBack.SOCommonCallBack<String>() {

            // Holds the user parsed from the response. It is a field of the callback, separate
            // from the outer SORequestParams also named entity.
            UserModel entity;

            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(XiPuUtil.TAG, result);
                try {
                    // The login fields are read from element 1 of the array returned by
                    // SOJsonMapper.fromJson. A server-side error is expected to arrive as
                    // SOServertReturnErrorException and is handled in the catch below.
                    String[] strings = SOJsonMapper.fromJson(result);
                    if (strings.length != 0) {
                        XPJSONObject datas = new XPJSONObject(strings[1]);
                        entity = com.alibaba.fastjson.JSON.parseObject(datas.getStringDef("userentity"), UserModel.class);
                        if (entity != null) {
                            // The typed username and password overwrite the parsed values. The
                            // account saved by saveUserEntityList therefore carries exactly the
                            // credentials used here, which the dropdown later fills back in.
                            entity.setUsername(username);
                            entity.setPassword(password);
                            ParamUtil.setUserModel(entity);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }

                        if (datas.has("center")) {
                            // The menu list is replaced only when the response holds a non-empty
                            // list; otherwise the previous list is kept.
                            List<BallMenuModel> list = com.alibaba.fastjson.JSON.parseArray(datas.getStringDef("center"), BallMenuModel.class);
                            if (list != null && list.size() > 0) {
                                ParamUtil.setMenuModelList(list);
                            }
                        }

                        if (datas.has("notification")) {
                            ParamUtil.setAnnouncementModel(com.alibaba.fastjson.JSON.parseObject(datas.getStringDef("notification"), AnnouncementModel.class));
                        }

                        if (datas.has("game_announce_config")) {
                            // Only the first marquee entry is used. An empty or unparsable list
                            // clears the marquee, but a response without this key leaves the old
                            // value in place.
                            List<MarqueeModel> list = com.alibaba.fastjson.JSON.parseArray(datas.getStringDef("game_announce_config"), MarqueeModel.class);
                            if (list != null && list.size() > 0) {
                                ParamUtil.setMarqueeModel(list.get(0));
                                SOLogUtil.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }

                        // Each flag below is written only when its key is present, so a missing
                        // key keeps whatever an earlier login stored.
                        if (datas.has("need_identity")) {
                            ParamUtil.setNeedIdentity(datas.getStringDef("need_identity"));
                        }

                        if (datas.has("force_identity")) {
                            ParamUtil.setForceIdentity(datas.getStringDef("force_identity"));
                        }

                        if (datas.has("identity_status")) {
                            ParamUtil.setIdentityStatus(datas.getStringDef("identity_status"));
                        }

                        if (datas.has("needbind")) {
                            ParamUtil.setNeedBind(datas.getStringDef("needbind"));
                        }

                        if (datas.has("show_identity")) {
                            ParamUtil.setShowIdentity(datas.getStringDef("show_identity"));
                        }

                        if (datas.has("device_id")) {
                            SPUtil.setDeviceId(mActivity, datas.getStringDef("device_id"));
                        }

                    }

                    // The login form is removed before the follow-up chain starts. resetView is
                    // what rebuilds it if phone binding is cancelled.
                    mRootLayout.removeAllViews();
                    // This is reached even when the parsed array is empty. In that case
                    // userCallBack acts on whatever user ParamUtil already holds.
                    userCallBack();

                } catch (Exception e) {
                    // Any parse or server error clears the current user, so userCallBack and
                    // loginCallBack cannot report a stale login.
                    ParamUtil.setUserModel(null);
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        // A server error exception already holds a message for the user. Other
                        // exceptions get the generic server-error text with the exception message
                        // in parentheses.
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
            public void onCodeError(SOCallBack.CodeErrorException codeErrorException) {
                SOToastUtil.showShort(SOCommonUtil.S(mActivity, "xp_tip_server_error") + "(" + codeErrorException.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Runs on every outcome, so the progress dialog is closed and the button is
                // enabled again.
                DialogUtil.getInstance().dismissProgressDialog();
                mLogin.setEnabled(true);
            }
        });
    }

    private void userCallBack() {

        // Refreshes the dropdown, because a login or registration may have added an account.
        mAccountView.setUserModelList(ParamUtil.getUserModelList()).build();

        // Without an SDK callback, nothing can receive the login, so the chain stops after a long
        // toast.
        if (XiPuSDK.getInstance().getCallback() == null) {
            SOToastUtil.showLong(XiPuUtil.mActivity.getString(SOCommonUtil.getRes4Str(mActivity, "xp_no_callback")));
            SOLogUtil.d(TAG, "userCallBack() is null");
            return;
        }

        // When there is no current user, no follow-up dialog runs and loginCallBack is never
        // reached.
        if (ParamUtil.getUserModel() != null) {

            // Old entries are dropped so each login builds a fresh queue. The order added below
            // (identity, then phone binding, then announcement) is the order in which they are
            // shown.
            if (dialogList != null && dialogList.size() > 0) {
                dialogList.clear();
            }

            if ("1".equals(ParamUtil.getNeedIdentity())) {
                dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
            }

            if ("1".equals(ParamUtil.getNeedBind())) {
                // The stored value is a time in milliseconds, and the elapsed time is converted to
                // whole days. For example, 8 days ago gives 691,200,000 / 86,400,000 = 8, which is
                // at least 7, so the reminder comes back; 3 days gives 3 and is skipped. A stored
                // 0 also triggers the reminder.
                Long time = SPUtil.getNotRemindBindPhone(mActivity, ParamUtil.getUserModel().getUsername());
                long result = System.currentTimeMillis() - time;
                long remind = Math.abs(result / (1000 * 60 * 60 * 24));

                if (remind >= 7 || time == 0) {
                    // The stored time is cleared whenever the bind-phone step is queued again.
                    SPUtil.removeNotRemindBindPhone(mActivity, ParamUtil.getUserModel().getUsername());
                    dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
                }
            }

            if (ParamUtil.getAnnouncementModel() != null) {
                dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
            }

            // Starts the chain; with an empty queue it goes straight to loginCallBack.
            runDialog();
        }
    }

    /**
     * Takes the next queued step off the front and shows its dialog. That dialog's confirm calls
     * runDialog again, so the steps run one after another until the empty queue reaches
     * loginCallBack.
     */
    public void runDialog() {
        if (dialogList.size() > 0) {
            XiPuConfigInfo.USERCALLBACK_TYPE type = dialogList.remove(0);
            switch (type) {
                case USERCALLBACK_BIND_IDENTITY:
                    XiPuIdentityDialog identityDialog = new XiPuIdentityDialog(mActivity, new XiPuDialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // Cancelling the identity dialog does nothing here, so the chain only
                            // moves on through confirm.
                            runDialog();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    identityDialog.show();
                    break;
                case USERCALLBACK_BIND_PHONE:
                    XiPuBindPhoneDialog phoneDialog = new XiPuBindPhoneDialog(mActivity, new XiPuDialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling phone binding rebuilds and re-shows the login form
                            // instead of finishing the login. Any steps still in dialogList are
                            // dropped when the next userCallBack clears the queue.
                            resetView();
                            obtainLastUserInfo();
                            XiPuLoginDialog.this.show();
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            runDialog();
                        }
                    });
                    phoneDialog.show();
                    break;
                case USERCALLBACK_ANNOUNCEMENT:
                    showAnnouncement();
                    break;
                default:
                    // Any other type ends the chain at once by reporting the login.
                    loginCallBack();
                    break;
            }
        } else {
            loginCallBack();
        }
    }

    /**
     * Shows the stored announcement in one of three dialogs, chosen by its type: txt, img or html.
     * Each dialog's confirm leads to loginCallBack.
     */
    private void showAnnouncement() {
        try {
            mAccountDataLayout.setVisibility(View.GONE);
            final AnnouncementModel annuModel = ParamUtil.getAnnouncementModel();
            if (annuModel != null) {
                final String type = annuModel.getType();
                String title = annuModel.getTitle();
                String content = annuModel.getContent();
                String url = annuModel.getUrl();
                String can_close = annuModel.getCan_close();
                // For a text notice, confirm opens the url (if any) in a browser through an
                // ACTION_VIEW intent. The notice closes and the login is reported only when
                // can_close is "1"; otherwise it stays on screen.
                if ("txt".equals(type)) {

                    XiPuAnnouncementDialog dialog = new XiPuAnnouncementDialog.Builder(mActivity).setTitleContent(title).setContent(content)
                            .setConfirm(SOCommonUtil.S(mActivity, "xp_confirm")).setContentGravity(Gravity.CENTER_VERTICAL).setCancelable(false)
                            .setXiPuDialogCallback(new XiPuDialogCallback() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    if (!TextUtils.isEmpty(url)) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri uri = Uri.parse(url);
                                        intent.setData(uri);
                                        XiPuUtil.mActivity.startActivity(intent);
                                    }

                                    if ("1".equals(can_close)) {
                                        dialog.dismiss();
                                        loginCallBack();
                                    }
                                }

                            }).build();

                    dialog.show();

                    // The login dialog is hidden while the text notice is up. loginCallBack later
                    // calls dismiss again.
                    this.dismiss();

                } else if ("img".equals(type)) {
                    // The image and web notices are given only the callback here. Their confirm
                    // always dismisses the notice and reports the login.
                    XiPuImageNotifyDialog imageNotifyDialog = new XiPuImageNotifyDialog(mActivity, new XiPuDialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            XiPuLoginDialog.this.loginCallBack();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    imageNotifyDialog.show();


                } else if ("html".equals(type)) {
                    XiPuWebNotifyDialog webNotifyDialog = new XiPuWebNotifyDialog(mActivity, new XiPuDialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            XiPuLoginDialog.this.loginCallBack();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    webNotifyDialog.show();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the result map for the SDK callback from the current user. When there is no user, the
     * map is sent empty.
     */
    private void loginCallBack() {

        UserModel userModel = ParamUtil.getUserModel();
        HashMap map = new HashMap<>();
        if (userModel != null) {
            map.put("sign", userModel.getSign());
            map.put("openid", userModel.getOpenid());
            // If the server gave no timestamp, the current time in milliseconds is sent as a
            // string instead.
            map.put("timestamp", TextUtils.isEmpty(userModel.getTimes()) ? System.currentTimeMillis() + "" : userModel.getTimes());
            map.put("is_newuser", userModel.is_newuser());
            map.put("identity_status", ParamUtil.getIdentityStatus());

            // Each reporting helper runs only when its channel is enabled and the user is flagged
            // for reporting. The HIO login depends on the config model's Ysdk_report flag instead.
            if (ParamUtil.isUseJrtt() && userModel.is_report()) {
                JRTTUtils.getInstance().jrttRegister(mActivity);
            }

            if (ParamUtil.isUseGDT() && userModel.is_report()) {
                GDTUtils.getInstance().gdtRegister(mActivity);
            }

            if (ParamUtil.isUseUC() && userModel.is_report()) {
                UCUtils.getInstance().ucRegister();
            }

            if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isYsdk_report()) {
                HIOUtils.getInstance().hioLogin();
            }
            if (ParamUtil.isUseKS() && userModel.is_report()) {
                KSUtils.getInstance().onRegister();
                KSUtils.getInstance().onNextDayStay();
            }
            if (ParamUtil.isUseBaiDu() && userModel.is_report()) {
                BaiDuUtils.getInstance().baiduRegister();
                BaiDuUtils.getInstance().baiduLogin();
            }

        }
        // The start flag is set even when no user exists or the callback below is missing.
        ParamUtil.setIsStart(true);

        try {
            if (XiPuSDK.getInstance().getCallback() != null) {
                XiPuSDK.getInstance().getCallback().loginSuccess(map);
                // After the callback, the SDK handler gets MSG_LOGIN_SUCCESS and the marquee timer
                // starts.
                XiPuSDK.getInstance().getHandler().sendEmptyMessage(XiPuSDK.MSG_LOGIN_SUCCESS);
                //登录成功，启动跑马灯定时任务；

                XiPuMarqueeManager.getInstance().startMarqueeTimedJob();

                SOLogUtil.d(TAG, "---" + ParamUtil.getIdentityStatus() + "---" + ParamUtil.getShowIdentity());

                // The identity timer starts only when identity_status is "0" and show_identity is
                // "1", both taken from the last login response.
                if ("0".equals(ParamUtil.getIdentityStatus()) && "1".equals(ParamUtil.getShowIdentity())) {
                    XiPuThreadManager.getInstance().startIdentityTimedJob();
                }

            }
        } catch (NullPointerException npe) {
            // A null from the SDK instance, its handler or a manager is caught here, so the dialog
            // still closes below.
            npe.printStackTrace();
        }
        // Always the last step, so the login dialog closes whatever path got here.
        this.dismiss();

    }

    @Override
    public void configListItemClick(String content) {

        //复制到剪切板
        if (content.contains(":")) {
            // Splits at the first colon only. For example, "app_id :  123" copies "123" and the
            // toast names "app_id". A row without a colon is ignored.
            putTextIntoClip(mActivity, content.substring(content.indexOf(":") + 1).trim());
            SOToastUtil.showShort(content.substring(0, content.indexOf(":")) + " 已复制到剪切板");
        }


    }

    private void putTextIntoClip(Context context, String text) {

        // The clipboard service is looked up once and then reused for later copies.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        // Each copy replaces the primary clip. The text is the trimmed value, under the label
        // "copy Params".
        clipData = ClipData.newPlainText("copy Params", text);
        clipboardManager.setPrimaryClip(clipData);

    }

    @Override
    public void show() {
        try {

            // The system bars are hidden before the window appears. Any exception from either call
            // is swallowed, so in that case the dialog simply does not appear.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {

        }

    }

}
