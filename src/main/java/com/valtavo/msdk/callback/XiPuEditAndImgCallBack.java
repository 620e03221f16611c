/*
 * Single hook that passes the clicked View from a menu control.
 */
package com.valtavo.msdk.callback;

import android.view.View;

public interface XiPuEditAndImgCallBack {
    void onMenuClick(View v);
}
