/*
 * Puts an activity's or dialog's window into sticky immersive full screen, hiding both the status
 * bar and the navigation bar. Both public overloads go through one private method, which sets the
 * window's full-screen flag and the decor view's system UI flags and skips a null window.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 隐藏状态栏与导航栏（沉浸式）
 */
public class SystemUiUtils {
    /**
     * The LAYOUT flags lay content out under the bars, HIDE_NAVIGATION and FULLSCREEN hide them,
     * and IMMERSIVE_STICKY lets a swipe show them only briefly.
     */
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static SystemUiUtils mInstance;

    public static SystemUiUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SystemUiUtils();
        }
        return mInstance;
    }

    public void hideSystemUi(Activity activity) {
        hideSystemUi(activity.getWindow());
    }

    // 弹窗显示前调用：给弹窗窗口设全屏并隐藏系统栏
    public void hideSystemUi(Dialog dialog) {
        hideSystemUi(dialog.getWindow());
    }

    private void hideSystemUi(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(FLAGS);
        }
    }
}
