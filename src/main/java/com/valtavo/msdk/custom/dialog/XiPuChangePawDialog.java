/*
 * Shows a password-change form, checks its three fields locally, then posts the old and new
 * password with the session's common parameters to the change-password endpoint. onCreate inflates
 * the layout, then initView binds the views and optionally shows a service link from the shared
 * config, and initListener wires the back and confirm buttons. A confirm tap goes through
 * checkEdit into changePaw. On success, changePaw stores the new password, resets the logged-in
 * session flags and asks the SDK callback to change account. It then closes the dialog and reports
 * onConfirm to the optional XiPuDialogCallback.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuChangePawDialog extends Dialog {

    private static final String TAG = XiPuChangePawDialog.class.getName();

    /**
     * Used for every resource lookup by name and for the network check, so it must stay the
     * context the dialog was built with.
     */
    private Context mContext;
    private ImageButton mCancel;
    private TextView mTitle;
    private EditText mOldPaw;
    private EditText mNewPaw;
    private EditText mSureNewPaw;
    private TextView mConfirm;
    private RelativeLayout userServiceRLayout;
    /**
     * Null when the one-argument constructor is used, which is why every call on it is
     * null-checked.
     */
    private XiPuDialogCallback mDialogListener;

    public XiPuChangePawDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
    }

    public XiPuChangePawDialog(@NonNull Context context, XiPuDialogCallback listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
        this.mDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name at runtime, so the layout must define every id name
        // used in initView; otherwise findViewById returns null and the first call on that view
        // throws.
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_change_paw"));
        initView();
        initListener();
    }

    private void initView() {
        mCancel = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mTitle = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mOldPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_old_paw"));
        mNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_new_paw"));
        mSureNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_sure_new_paw"));
        mConfirm = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_confirm_change_paw"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_change_password")));
        userServiceRLayout =
                (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        // The service row is shown only for a non-empty service URL; if the config model is null,
        // the row keeps whatever visibility the layout declares.
        final ConfigModel configModel = ParamUtil.getConfigModel();
        if (configModel != null) {
            if (!TextUtils.isEmpty(configModel.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // 设置目标
                        Uri content_url = Uri.parse(configModel.getService_url());
                        intent.setData(content_url);
                        // The browser intent is started from XiPuUtil.mActivity rather than from
                        // the dialog's own context.
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }
        //禁止点返回键
        this.setCancelable(false);
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before notifying means the listener always sees the dialog already
                // closed.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel(XiPuChangePawDialog.this);
                }
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEdit();
            }
        });
    }

    /**
     * Must only be called after onCreate, because the EditText fields are assigned in initView and
     * are null before that.
     */
    public void resetView() {
        mOldPaw.setText("");
        mNewPaw.setText("");
        mSureNewPaw.setText("");
        mOldPaw.requestFocus();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. For example, a new
     * password "abc" with confirmation "abd" passes all emptiness checks but fails the equality
     * check. Text made only of spaces counts as non-empty, because isEmpty looks only at length.
     */
    private void checkEdit() {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        } else if (TextUtils.isEmpty(mOldPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_old_password_empty")));
            return;
        } else if (TextUtils.isEmpty(mNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_empty")));
            return;
        } else if (TextUtils.isEmpty(mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_sure_new_password_empty")));
            return;
        } else if (!TextUtils.equals(mNewPaw.getText().toString(), mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_inconsistent")));
            return;
        } else {
            changePaw();
        }
    }

    private void changePaw() {
        // The progress dialog opened here is closed only in onFinished, which runs whatever the
        // outcome of the request.
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);
        HashMap<String, String> params = new HashMap<>();
        // Common parameters go in first, so the specific keys put afterwards replace any
        // same-named common entry.
        params.putAll(ParamUtil.getCommonParams(mContext));
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("old_password", mOldPaw.getText().toString());
        params.put("new_password", mNewPaw.getText().toString());
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.CHANGE_PASSWORD, params);
        SOLogUtil.d(TAG, "changePaw()");
        SOHttpConnection.post(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // fromJson may throw SOServertReturnErrorException, which the catch below
                    // turns into a toast of the server's message. If the call succeeds, the first
                    // returned string is shown as the success message.
                    String[] results = SOJsonMapper.fromJson(result);
                    if (results.length != 0) {
                        SOToastUtil.showShort(results[0]);
                    }
                    //修改成功后刷新更新 新密码
                    ParamUtil.getUserModel().setPassword(mNewPaw.getText().toString());
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                    // 隐藏拉起菜单，停止跑马灯轮询，并清除已保存的数据，然后调用释放登录账号回调，弹出选择账号弹窗
                    XiPuSDK.getInstance().hideBallMenu();
                    XiPuMarqueeManager.getInstance().setMarqueeStatus(false);
                    ParamUtil.setIsStart(false);
                    ParamUtil.setIsActivate(false);
                    ParamUtil.setLoginRoleEntity(null);
                    ParamUtil.setIsRunIdentityJob(false);
                    XiPuSDK.getInstance().getCallback().changeAccount();
                    // 关闭当前弹窗，并通知回调
                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm(XiPuChangePawDialog.this);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                // HTTP and code errors only show a toast, and the dialog stays open so the user
                // can retry.
                SOToastUtil.showShort("onHttpError: (" + e.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("onCodeError: (" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    @Override
    public void show() {
        try {
            // System UI is hidden before super.show(), as the inline note requires. Any exception
            // from either call is caught here, so show() can return without the dialog appearing.
            SystemUiUtils.getInstance().hideSystemUi(this);//show方法执行前执行
            super.show();
        } catch (Exception e) {

        }
    }
}
