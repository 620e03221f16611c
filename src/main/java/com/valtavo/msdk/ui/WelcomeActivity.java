/*
 * Shows a centered logo on white and finishes itself after a set number of seconds; the back key
 * does nothing in the meantime.
 */
package com.valtavo.msdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.startobj.util.common.SOCommonUtil;

/**
 * 开屏LOGO页，显示设定的秒数后关闭
 */
public class WelcomeActivity extends XiPuBaseActivity {
    /**
     * Static, so setShowSeconds affects every later splash, not one that is already counting down.
     */
    private static int mShowSeconds = 3;
    /**
     * Bound to the main looper, so the delayed finish runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static void setShowSeconds(int seconds) {
        mShowSeconds = seconds;
    }

    @Override
    public void initExecute() {
        // Seconds times 1000L gives milliseconds as a long, e.g. the default 3 waits 3000 ms; 0
        // finishes on the next pass of the main loop.
        mHandler.postDelayed(mFinishTask, mShowSeconds * 1000L);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        ImageView logo = new ImageView(this);
        logo.setImageResource(SOCommonUtil.getRes4Mip(this, "xp_splash_logo"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(logo, params);
        setContentView(root);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // 开屏期间屏蔽返回键
    }

    @Override
    public void releaseView() {
        // Removing the pending task stops a delayed finish from firing after the page has been
        // released.
        mHandler.removeCallbacks(mFinishTask);
    }
}
