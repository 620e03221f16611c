/*
 * Floating ball positioned inside a RelativeLayout purely through its left and top margins. The
 * constructor turns a position code into a start side and row, then posts a runnable that parks
 * the ball half off the nearer side 3 s later. Touch handling cancels that runnable on down and
 * moves the ball by the finger's raw offset on move. On up it either treats the gesture as a tap
 * or snaps to the nearer side, then reposts the runnable. Dragging the finger into the screen
 * centre hides the parent container and arms a shake listener that reports back through the move
 * callback.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * 普通菜单球：拖动、3 秒后贴边半隐藏、拖到屏幕中央隐藏、摇一摇重新唤出（同 MenuRedBagBallView），
 * 点击打开用户中心。MenuBallDynamicView 只换图片和点击。
 */
public class MenuBallImageView extends ImageView {
    /**
     * Protected so subclasses can build dialogs and call helpers with it in their click handlers.
     */
    protected Context mContext;
    /**
     * Drag bounds in px. They start as the constructor values and are replaced by the container's
     * size on touch-down and on drag release.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Side length in px taken from SODensityUtil.fromPxWidth(context, 60). The ball is square, so
     * it is used for both axes.
     */
    private int mBallSize;
    private int mMarginLeft;
    private int mMarginTop;
    /**
     * Written only by the ghost runnable, which sets it to minus half the ball size when parking
     * on the right.
     */
    private int mMarginRight;
    /**
     * Raw screen coordinates of the ACTION_DOWN. They serve as the drag origin and as the
     * reference for the 8 px tap test.
     */
    private int mFirstX, mFirstY;
    /**
     * Margins at touch-down. Each MOVE adds the finger's total offset to these rather than summing
     * per-event deltas, so rounding never accumulates.
     */
    private int mLastMarginLeft, mLastMarginTop;
    /**
     * Guards sayGoodbye so the many MOVE events that fall inside the centre zone trigger the
     * toast, vibration and shake arming once.
     */
    private boolean mIsSay = true;
    private XiPuBallMoveCallback mXiPuBallMoveCallback;
    private XPSensorEventListener mXPSEListener;
    /**
     * Bound to the main looper, so the ghost runnable changes layout params on the UI thread.
     */
    private final Handler mGhostHandler = new Handler(Looper.getMainLooper());
    /**
     * Parks the ball half off-screen on the side its left margin is nearer to. Example with width
     * 1080 and ball 120: a left margin of 300 becomes -60, and 900 becomes left 1020 with right
     * -60.
     */
    private final Runnable mGhostRunnable = new Runnable() {
        @Override
        public void run() {
            // 贴边，一半移出屏幕
            if (mMarginLeft <= mScreenWidth / 2) {
                mMarginLeft = -mBallSize / 2;
            } else {
                mMarginLeft = mScreenWidth - mBallSize / 2;
                mMarginRight = -mBallSize / 2;
            }
            applyMargins();
        }
    };

    public MenuBallImageView(Context context, int position, int screenWidth, int screenHeight,
                             XiPuBallMoveCallback ballMoveCallback) {
        super(context);
        mContext = context;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mXiPuBallMoveCallback = ballMoveCallback;
        mBallSize = SODensityUtil.fromPxWidth(context, 60);
        // 100..102 左边 上/中/下，103..105 右边 上/中/下
        if (position < 100 || position > 105) {
            throw new RuntimeException("Params Error in position");
        }
        // Codes 100 to 102 start flush left, and 103 to 105 start flush right.
        mMarginLeft = position < 103 ? 0 : mScreenWidth - mBallSize;
        // Row is the code modulo 3. For example, 104 gives row 1, so top = height/2 - ball/2
        // (vertically centred). 105 gives row 2, which puts the ball on the bottom edge.
        int row = (position - 100) % 3;
        mMarginTop = row == 0 ? 0 : (row == 1 ? mScreenHeight / 2 - mBallSize / 2 : mScreenHeight - mBallSize);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBallSize, mBallSize);
        // Aligning to the parent's top-left makes the left and top margins act as absolute
        // coordinates inside the container.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);
        // applyMargins casts getLayoutParams, so the params must already be set before this call.
        applyMargins();
        // The overridable hook runs from this constructor, so an override must not rely on its own
        // subclass fields, which are not yet assigned.
        setBackgroundResource(SOCommonUtil.getRes4Mip(context, getBallImageName()));
        // The first auto-park happens 3 s after creation even if the ball is never touched.
        mGhostHandler.postDelayed(mGhostRunnable, 3000L);
    }

    protected String getBallImageName() {
        return "xp_icon_ball_normal";
    }

    /**
     * 点击：打开用户中心
     */
    protected void onBallClick() {
        // Appends the current access token and app id as query parameters to the configured
        // user-centre base.
        XiPuUtil.openUrl(XiPuUtil.mActivity, XiPuConfigInfo.USERCENTER + "?accesstoken=" + ParamUtil.getAccessToken()
                + "&app_id=" + ParamUtil.getAppID(), false);
    }

    /**
     * Mutates the existing params object and reapplies it so the view is laid out again. The
     * bottom margin is always 0.
     */
    private void applyMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * Pulls the ball fully back on screen at the side its left edge is nearer to, which undoes any
     * half-hidden state. A margin exactly at the midpoint goes left.
     */
    private void snapToEdge() {
        mMarginLeft = mMarginLeft <= mScreenWidth / 2 ? 0 : mScreenWidth - mBallSize;
        applyMargins();
    }

    /**
     * Uses the grandparent ViewGroup's current size as drag bounds. The previous values stay when
     * there is no such grandparent.
     */
    private void readContainerSize() {
        ViewParent parent = getParent();
        if (parent != null && parent.getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent.getParent();
            mScreenWidth = container.getWidth();
            mScreenHeight = container.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so offsets stay stable while the view moves under
        // the finger.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending park and restores a half-hidden ball before its margins are
                // captured as the drag origin.
                mGhostHandler.removeCallbacks(mGhostRunnable);
                snapToEdge();
                readContainerSize();
                mFirstX = rawX;
                mFirstY = rawY;
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;
                break;
            case MotionEvent.ACTION_UP:
                // Less than 8 px on both axes counts as a tap. For example, down at (100,200) and
                // up at (105,203) is a tap, while up at (110,203) is a drag and snaps to a side.
                if (Math.abs(mFirstX - rawX) < 8 && Math.abs(mFirstY - rawY) < 8) {
                    onBallClick();
                } else {
                    readContainerSize();
                    snapToEdge();
                }
                // Both paths rearm the 3 s park.
                mGhostHandler.postDelayed(mGhostRunnable, 3000L);
                if (mXiPuBallMoveCallback != null) {
                    mXiPuBallMoveCallback.hideTips();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // New margin is the start margin plus the finger offset, clamped to [0, width -
                // ball]. With width 1080 and ball 120, start 0 plus 500 gives 500, and plus 1200
                // gives 960.
                mMarginLeft = Math.max(0, Math.min(rawX - mFirstX + mLastMarginLeft, mScreenWidth - mBallSize));
                mMarginTop = Math.max(0, Math.min(rawY - mFirstY + mLastMarginTop, mScreenHeight - mBallSize));
                applyMargins();
                // 拖到屏幕中央隐藏
                int range = SODensityUtil.dip2px(mContext, 40.0F);
                // Tests the finger, not the ball, against a square of plus or minus 40 dp around
                // the centre of the current bounds.
                if (Math.abs(rawX - mScreenWidth / 2) < range && Math.abs(rawY - mScreenHeight / 2) < range) {
                    sayGoodbye();
                }
                // Tips appear only once the finger has moved more than 8 px on both axes at the
                // same time.
                if (Math.abs(mFirstX - rawX) > 8 && Math.abs(mFirstY - rawY) > 8 && mXiPuBallMoveCallback != null) {
                    mXiPuBallMoveCallback.showTips();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hides the whole parent container rather than just the ball and drops its focus, then hands
     * the next shake to the move callback.
     */
    private void sayGoodbye() {
        if (!mIsSay) return;
        mIsSay = false;
        Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
        // Vibration is best-effort: a failure here is caught and printed, so hiding still
        // proceeds.
        try {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View parent = (View) getParent();
        parent.setVisibility(View.GONE);
        parent.clearFocus();
        parent.setFocusable(false);
        // 隐藏后摇一摇重新唤出
        if (mXPSEListener == null) {
            // getInstance also registers the accelerometer as a side effect.
            mXPSEListener = XPSensorEventListener.getInstance(mContext);
        }
        // Replaces any listener already held by the shared singleton. It fires at most once,
        // because the sensor listener clears it after a shake.
        mXPSEListener.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                if (mXiPuBallMoveCallback != null) {
                    mXiPuBallMoveCallback.onShake();
                }
            }
        });
    }
}
