/*
 * Keeps at most one loading dialog open, with an optional auto-dismiss timer on the main thread,
 * and builds the password-changed notice. showProgressDialog always closes the previous dialog and
 * its timer first. Callers and the timer share dismissProgressDialog.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;

/**
 * 加载框与提示框
 */
public class DialogUtil {
    private static DialogUtil mInstance;
    /**
     * The single open loading dialog, or null when none is showing.
     */
    private XiPuLoadingProgressDialog mProgressDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };

    public static DialogUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtil();
        }
        return mInstance;
    }

    /**
     * @param timeout 超过该毫秒数自动关闭，0 为不自动关闭
     */
    public void showProgressDialog(Context context, boolean cancelable, long timeout) {
        // Closing first also cancels any pending timeout, so an old timer cannot close the new
        // dialog.
        dismissProgressDialog();
        mProgressDialog = new XiPuLoadingProgressDialog(context);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
        if (timeout > 0) {
            // E.g. a timeout of 5000 closes the dialog after five seconds unless it is dismissed
            // earlier.
            mHandler.postDelayed(mDismissTask, timeout);
        }
    }

    public void dismissProgressDialog() {
        mHandler.removeCallbacks(mDismissTask);
        if (mProgressDialog != null) {
            // Dismiss can throw if the dialog's window is already gone; the error is printed and
            // the reference still cleared, so repeated calls do nothing.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    public void showChangePawSuccessDialog(Activity activity, XiPuDialogCallback callback) {
        new XiPuDialog.Builder(activity)
                .setTitleContent(SOCommonUtil.S(activity, "xp_tip_change_password"))
                .setContent(SOCommonUtil.S(activity, "xp_change_paw_success"))
                .setConfirm(SOCommonUtil.S(activity, "xp_confirm"))
                .setContentGravity(Gravity.CENTER)
                .setCancelable(false)
                .setXiPuDialogCallback(callback)
                .build().show();
    }
}
