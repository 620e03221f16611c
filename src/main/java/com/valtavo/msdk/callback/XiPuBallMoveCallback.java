/*
 * Declares three no-argument notifications, showTips, hideTips and onShake, for implementers.
 */
package com.valtavo.msdk.callback;

public interface XiPuBallMoveCallback {
    void showTips();

    void hideTips();

    void onShake();
}
