/*
 * Lets the account list report a row tap, or a removal the user confirmed.
 */
package com.valtavo.msdk.callback;

import com.valtavo.msdk.model.UserModel;

public interface XiPuAccountCallBack {
    void onAccountItemClick(UserModel userModel);

    void onRemoveAccount(UserModel userModel);
}
