/*
 * Two-button dialog result; implementers here usually dismiss the dialog themselves.
 */
package com.valtavo.msdk.callback;

import android.content.DialogInterface;

public interface XiPuDialogCallback {
    void onCancel(DialogInterface dialog);

    void onConfirm(DialogInterface dialog);
}
