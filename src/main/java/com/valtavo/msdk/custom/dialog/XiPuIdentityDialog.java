/*
 * Shows a modal card where the user enters a real name and an identity-card number, then submits
 * them to the server to bind a real-name identity. onCreate builds the whole view tree in code
 * through initView and then wires clicks in initListener, which needs the views that initView
 * created. Confirm runs bindIdentity. It checks the network and both fields, opens the shared
 * progress dialog and sends a GET request. On a "0" status it stores the returned identity status,
 * dismisses the dialog and calls the callback's onConfirm. When identity is not forced, a skip
 * icon in the title bar also dismisses and calls the same onConfirm.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * 实名认证对话框
 *
 */
public class XiPuIdentityDialog extends Dialog {
    private final static String TAG = XiPuIdentityDialog.class.getName();

    private Activity mActivity;//上下文

    /**
     * Receives onConfirm both after a successful bind and after the skip icon is tapped, so it
     * cannot tell the two apart; when it is null, both paths only dismiss.
     */
    private XiPuDialogCallback mDialogListener;
    private RelativeLayout mRootLayout;//根布局
    /**
     * Created only when identity is optional and stays null otherwise; initListener checks for
     * null before attaching its click handler.
     */
    private RelativeLayout mJumpLayout;//跳过
    private LinearLayout mCenterLayout;//中心布局
    private ElevationButton mConfirm;//确认
    private EditAndImgLayout mUseNameEdit;//用户名
    private EditAndImgLayout mIdentityEdit;//身份证号

    public XiPuIdentityDialog(@NonNull Activity activity, XiPuDialogCallback dialogListener) {
        // The dialog style is a resource looked up by name at runtime.
        super(activity, SOCommonUtil.getRes4Sty(activity,"xp_NavigateDialog"));
        this.mActivity = activity;
        this.mDialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mRootLayout = initView();
        setContentView(mRootLayout);
        initListener();
        // Because the dialog is not cancelable, the back key does not close it; it closes only
        // through the skip icon or a successful bind.
        this.setCancelable(false);
    }

    /**
     * 初始化界面控件
     */
    private View initView() {
        //根布局
        mRootLayout = new RelativeLayout(mActivity);
        // Clickable so that touches on the empty area around the card are consumed by the root
        // view.
        mRootLayout.setClickable(true);
        //中心布局
        mCenterLayout = new LinearLayout(mActivity);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mCenterLayout.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity,"xp_round_bg_white"));
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        //中心布局
        int height;
        int width;
        int screenHeight = SODensityUtil.getScreenHeight(mActivity);
        int screenWidth = SODensityUtil.getScreenWidth(mActivity);
        // Both card dimensions are fractions of the shorter screen side, so the card keeps the
        // same proportions in either orientation; a 1080x1920 portrait screen gives width 961 and
        // height 786 px.
        if(screenHeight > screenWidth){//竖屏
            width = (int)(0.89 * screenWidth);
            height = (int)(0.728 * screenWidth);
        }else{//横屏
            width = (int)(0.89 * screenHeight);
            height = (int)(0.728 * screenHeight);
        }
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(width, height);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCenterLayout.setLayoutParams(centerParams);

        View topView = new View(mActivity);
        topView.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity,"xp_bg_login_top_view"));
        // Child heights are fractions of the card height; with a height of 786, this strip is 31
        // px and the title band below is 146 px.
        LinearLayout.LayoutParams titleTopParams = new LinearLayout.LayoutParams(width, (int) (0.04 * height));
        mCenterLayout.addView(topView, titleTopParams);

        RelativeLayout titleLayout = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.186 * height));
        mCenterLayout.addView(titleLayout, titleLayoutParams);

        TextView titleView = new TextView(mActivity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(SOCommonUtil.S(mActivity,"xp_title_bind_identity"));
        titleView.setIncludeFontPadding(false);
        // Text size is in raw pixels scaled from the card width, e.g. 0.045 × 961 gives 43 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.045 * width));
        titleView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleView, titleParams);

        // The skip control exists only when the force-identity value is exactly "0"; any other
        // value, including null, leaves mJumpLayout null, and the user must bind to close the
        // dialog.
        if ("0".equals(ParamUtil.getForceIdentity())){//不强制认证
            mJumpLayout = new RelativeLayout(mActivity);
            mJumpLayout.setPadding((int) (0.056 * width),0, (int) (0.056 * width), 0);
            RelativeLayout.LayoutParams jumpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            jumpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleLayout.addView(mJumpLayout, jumpParams);

            ImageView jumpView = new ImageView(mActivity);
            jumpView.setImageResource(SOCommonUtil.getRes4Mip(mActivity,"xp_icon_identity_jump"));
            RelativeLayout.LayoutParams jumpTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            jumpTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mJumpLayout.addView(jumpView, jumpTextParams);
        }

        View lineView = new View(mActivity);
        lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width, 1);
        lineParams.bottomMargin = (int) (0.044 * height);
        mCenterLayout.addView(lineView, lineParams);

        // The tip text, inputs and divider lines share 83% of the card width, and each input is
        // 14% of the card height, e.g. 797 × 110 px for a 961 × 786 card.
        int editWidth = (int) (0.83 * width);
        int editHeight = (int) (0.14 * height);

        TextView tip_view = new TextView(mActivity);
        tip_view.setIncludeFontPadding(false);
        tip_view.setLineSpacing(SODensityUtil.dip2px(mActivity, 1), 1);
        tip_view.setGravity(Gravity.CENTER_VERTICAL);
        tip_view.setText(SOCommonUtil.S(mActivity,"xp_tip_bind_identity"));
        tip_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.034));
        tip_view.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams mTipParams = new RelativeLayout.LayoutParams(editWidth, LayoutParams.WRAP_CONTENT);
        mCenterLayout.addView(tip_view, mTipParams);

        mUseNameEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams mUseNameParams = new LinearLayout.LayoutParams(editWidth, editHeight);
        // This hint string is also the toast that bindIdentity shows when the name field is empty.
        mUseNameEdit.setHeight(editHeight).setLayoutWidth(width).setIcon(SOCommonUtil.getRes4Mip(mActivity,"xp_icon_user")).setHint(SOCommonUtil.S(mActivity,"xp_hint_name")).setIsShowClear(true).build();
        mCenterLayout.addView(mUseNameEdit, mUseNameParams);

        View nameLineView = new View(mActivity);
        nameLineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams nameLineParams = new RelativeLayout.LayoutParams(editWidth, 1);
        mCenterLayout.addView(nameLineView, nameLineParams);

        mIdentityEdit = new EditAndImgLayout(mActivity);
        LinearLayout.LayoutParams mPwLayoutParams = new LinearLayout.LayoutParams(editWidth, editHeight);
        // This hint string is also the toast that bindIdentity shows when the identity field is
        // empty.
        mIdentityEdit.setHeight(editHeight).setLayoutWidth(width).setIcon(SOCommonUtil.getRes4Mip(mActivity,"xp_icon_identity")).setHint(SOCommonUtil.S(mActivity,"xp_hint_identity_card")).setIsShowClear(true).build();
        mCenterLayout.addView(mIdentityEdit, mPwLayoutParams);

        View pwdLineView = new View(mActivity);
        pwdLineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        RelativeLayout.LayoutParams pwdLineParams = new RelativeLayout.LayoutParams(editWidth, 1);
        mCenterLayout.addView(pwdLineView, pwdLineParams);

        RelativeLayout bottom = new RelativeLayout(mActivity);
        // The bottom area fills the card height left under the inputs, and the confirm button sits
        // at its top.
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCenterLayout.addView(bottom, bottomParams);

        //确认按钮
        mConfirm = new ElevationButton(mActivity);
        mConfirm.setLayoutWidth(width).setLayoutHeight(height).setText(SOCommonUtil.S(mActivity,"xp_space_confirm")).build();
        // The confirm button is 18% of the card height with a 4% top margin, which is 141 and 31
        // px for a 786 px card.
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.18 * height));
        confirmParams.topMargin = (int) (0.04 * height);
        bottom.addView(mConfirm, confirmParams);
        // The card is attached to the root only after all its children are added, and onCreate
        // then sets the root as the dialog content.
        mRootLayout.addView(mCenterLayout);
        return mRootLayout;
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Null when identity is forced, in which case no skip handler is attached.
        if (mJumpLayout != null){
            mJumpLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Dismisses before calling back, so the callback receives an already dismissed
                    // dialog, in the same order as after a successful bind.
                    XiPuIdentityDialog.this.dismiss();
                    if (mDialogListener != null){
                        mDialogListener.onConfirm(XiPuIdentityDialog.this);
                    }
                }
            });
        }
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindIdentity();
            }
        });
    }

    /**
     * 绑定实名身份
     */
    private void bindIdentity() {
        // Checks run in the order network, name, identity number; the first failure shows one
        // toast and returns before any progress dialog or request.
        if (!SONetworkUtil.isNetworkAvailable(mActivity)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity,"xp_tip_network"));
            return;
        }

        String useName = mUseNameEdit.getEditText();
        // TextUtils.isEmpty treats null and "" as empty, while whitespace-only input passes this
        // check.
        if (TextUtils.isEmpty(useName)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity,"xp_hint_name"));
            return;
        }

        final String useId = mIdentityEdit.getEditText();
        if (TextUtils.isEmpty(useId)){
            SOToastUtil.showShort(SOCommonUtil.S(mActivity,"xp_hint_identity_card"));
            return;
        }

        // Opened only after all checks pass; the request callback's onFinished closes it.
        DialogUtil.getInstance().showProgressDialog(mActivity,false,0);

        // The request carries the app id, platform and access token from ParamUtil, plus the two
        // entered values read again from the fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id",ParamUtil.getAppID());
        params.put("platform",ParamUtil.getPlatform());
        params.put("accesstoken",ParamUtil.getAccessToken());
        params.put("real_name",mUseNameEdit.getEditText());
        params.put("identity_no",mIdentityEdit.getEditText());
        SORequestParams object = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, params);
        // Sent as a GET to the bind endpoint, and the callbacks below report the outcome.
        SOHttpConnection.get(XiPuUtil.mActivity, object, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(TAG, "bindIdentity() onSuccess: " + result);
                try {
                    // The first element of the parsed array is used as the toast message, the
                    // second as a JSON payload and the third as the status; an empty array ends
                    // handling with no message.
                    String[] data = SOJsonMapper.fromJson(result);
                    if (data.length == 0)
                        return;

                    // Only status "0" is acted on: the identity status from the payload is stored,
                    // the message is toasted, and the dialog closes and calls back. Any other
                    // status leaves the dialog open with no message.
                    if ("0".equals(data[2])) {//绑定实名身份成功
                        ParamUtil.setIdentityStatus(new XPJSONObject(data[1]).getStringDef("identity_status"));
                        SOToastUtil.showShort(data[0]);
                        XiPuIdentityDialog.this.dismiss();
                        if (mDialogListener != null){
                            mDialogListener.onConfirm(XiPuIdentityDialog.this);
                        }
                    }

                } catch (Exception e) {
                    // A server-reported error shows its own message; any other exception,
                    // including a parse failure, shows the generic server-error text followed by
                    // the exception message in parentheses.
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mActivity,"xp_tip_server_error") + "(" + e.getMessage() + ")");//服务器错误
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean b) {
                // Transport failures and response-code failures only toast a diagnostic message,
                // and the dialog stays open for another attempt.
                SOToastUtil.showShort("bindIdentity() onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("bindIdentity() onCodeError: (" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress dialog that bindIdentity opened before the request.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    @Override
    public void show() {
        // System UI is hidden before super.show(); any exception from either call is caught and
        // discarded, so the caller gets no error if showing fails.
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuIdentityDialog.this);
            super.show();
        } catch (Exception e) {
        }
    }

}
