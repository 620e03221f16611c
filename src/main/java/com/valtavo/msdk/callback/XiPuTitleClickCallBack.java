/*
 * Single click hook that passes the tapped View to the implementer.
 */
package com.valtavo.msdk.callback;

import android.view.View;

public interface XiPuTitleClickCallBack {
    void onClick(View v);
}
