/*
 * Shows a notice banner inside the current activity's content frame, scrolling right to left on a
 * repeating schedule. startMarqueeTimedJob reads the settings, takes a new job number and submits
 * a loop to a single-thread pool. Each pass posts a UI-thread task that adds a TextView and
 * animates it across, then waits on a shared lock for the interval. setMarqueeStatus wakes the
 * loop, and false also removes the banner. A newer start supersedes an older loop through the job
 * number.
 */
package com.valtavo.msdk.manager.marquee;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * 跑马灯：登录后按 MarqueeModel 的间隔在游戏画面顶部从右向左滚动公告
 */
public class XiPuMarqueeManager {

    private static XiPuMarqueeManager mInstance;

    /**
     * Guards status and job-number changes and is the monitor the loop waits on. That lets a stop
     * or a new start wake the loop at once instead of after the interval.
     */
    private final Object mLock = new Object();
    /**
     * Global switch. False ends every loop and makes already posted UI tasks skip adding a banner.
     */
    private volatile boolean mMarqueeStatus;
    // 每次启动加一，旧的轮询看到编号变化后退出
    private volatile int mJobId;
    /**
     * Read and written only on the UI thread; the banner currently on screen, or null.
     */
    private TextView mMarqueeView;

    public static XiPuMarqueeManager getInstance() {
        if (mInstance == null) {
            synchronized (XiPuMarqueeManager.class) {
                if (mInstance == null) {
                    mInstance = new XiPuMarqueeManager();
                }
            }
        }
        return mInstance;
    }

    public void startMarqueeTimedJob() {
        final MarqueeModel marqueeModel = ParamUtil.getMarqueeModel();
        // Without a model or text nothing starts, and any loop already running keeps going.
        if (marqueeModel == null || TextUtils.isEmpty(marqueeModel.getContent())) return;
        final int jobId;
        synchronized (mLock) {
            // Bumping the number makes every older loop fail isRunning, so at most one loop keeps
            // showing banners. notifyAll pulls an older loop out of its wait so it exits now.
            jobId = ++mJobId;
            mMarqueeStatus = true;
            mLock.notifyAll();
        }
        XiPuThreadManager.getInstance().getSinglePoolThreadForMarqueeJob().execute(new Runnable() {
            @Override
            public void run() {
                // Interval comes from the model in seconds, with a default of 60 when it is zero
                // or negative. For example, 30 becomes 30000 ms.
                long interval = (marqueeModel.getInterval() > 0 ? marqueeModel.getInterval() : 60) * 1000L;
                int times = marqueeModel.getTimes();
                try {
                    // A count of 0 repeats until stopped. A count of 3 shows three banners, each
                    // followed by an interval wait, including the last.
                    for (int i = 0; (times == 0 || i < times) && isRunning(jobId); i++) {
                        showMarquee(marqueeModel.getContent());
                        synchronized (mLock) {
                            // Re-checking under the lock means a stop that lands just before the
                            // wait has already been seen, so the loop does not sleep a full
                            // interval first.
                            if (isRunning(jobId)) {
                                mLock.wait(interval);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // 线程池关闭
                }
            }
        });
    }

    /**
     * Requires both the global switch and this loop's own job number to still be current.
     */
    private boolean isRunning(int jobId) {
        return mMarqueeStatus && jobId == mJobId;
    }

    /**
     * True does not start a loop; it wakes a live one, which then shows its next banner without
     * waiting out the interval.
     */
    public void setMarqueeStatus(boolean status) {
        synchronized (mLock) {
            mMarqueeStatus = status;
            mLock.notifyAll();
        }
        // The banner is a view, so it is removed on the UI thread. With no current activity
        // nothing is removed.
        if (!status) {
            final Activity activity = XiPuUtil.mActivity;
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeMarqueeView();
                }
            });
        }
    }

    private void showMarquee(final String content) {
        final Activity activity = XiPuUtil.mActivity;
        // A missing or finishing activity skips this pass, but the loop still waits and counts it
        // toward its times.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because a stop can land between posting and
                // running.
                if (!mMarqueeStatus) return;
                final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                if (contentView == null) return;
                // Only one banner exists at a time, so one still scrolling is cut off.
                removeMarqueeView();
                final TextView textView = new TextView(activity);
                textView.setSingleLine(true);
                textView.setText(content);
                textView.setTextSize(14);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(Color.parseColor("#80000000"));
                int padding = SODensityUtil.dip2px(activity, 4);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                // Measured unconstrained as a single line, so the width is the whole text plus
                // padding.
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = textView.getMeasuredWidth();
                // 宽度取文字全长，可超出屏幕
                contentView.addView(textView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                mMarqueeView = textView;
                // If the content frame has not been laid out yet this is 0, and the banner starts
                // at the left edge.
                int parentWidth = contentView.getWidth();
                // Moves from x = parent width to x = -width, so the banner enters fully from the
                // right and leaves fully past the left.
                TranslateAnimation animation = new TranslateAnimation(parentWidth, -width, 0, 0);
                // 8 ms per px of travel. For example, 1080 + 520 = 1600 px takes 12.8 s.
                animation.setDuration((parentWidth + width) * 8L);
                animation.setInterpolator(new LinearInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is deferred with post instead of happening inside the end
                        // callback, which runs during drawing.
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.removeView(textView);
                                // Clears the field only if no newer banner has replaced this one,
                                // so a late end callback never loses the current reference.
                                if (mMarqueeView == textView) {
                                    mMarqueeView = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                textView.startAnimation(animation);
            }
        });
    }

    /**
     * Must run on the UI thread. It stops the animation and detaches the banner, and does nothing
     * when there is none.
     */
    private void removeMarqueeView() {
        if (mMarqueeView == null) return;
        mMarqueeView.clearAnimation();
        ViewGroup parent = (ViewGroup) mMarqueeView.getParent();
        if (parent != null) {
            parent.removeView(mMarqueeView);
        }
        mMarqueeView = null;
    }
}
