/*
 * Two-button dialog result whose confirm also carries an account string.
 */
package com.valtavo.msdk.callback;

import android.content.DialogInterface;

public interface XiPuForgetPawDialogCallback {
    void onCancel(DialogInterface dialog);

    void onConfirm(DialogInterface dialog, String account);
}
