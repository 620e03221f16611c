/*
 * A draggable floating ball that lives inside a RelativeLayout and starts at one of six edge spots
 * chosen by a position code. Touch events move it: a press cancels any pending tuck and brings the
 * ball fully on-screen, a move drags it within the container's bounds, and a release either opens
 * the navigate dialog (if the finger barely moved) or snaps the ball to the nearest side. Every
 * press schedules ghostViewHandler to tuck the ball half off an edge three seconds after release.
 * The margin fields hold the ball's position; each path writes them and then copies them into the
 * layout params. Dragging the finger into a square at the center hides the parent layout and
 * registers a shake listener that reports back through the callback.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * Float View
 */
public class MenuRedBagBallView extends ImageView {
	private Paint mPaint;
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * The ball is square: this one size is both its width and height in setLocation and the offset
	 * subtracted at every edge.
	 */
	private int mBallsize = 0;
	private int mMarginLeft = 0;
	private int mMarginTop = 0;
	private int mMarginRight = 0;
	private XiPuBallMoveCallback mXiPuBallMoveCallback;
	/**
	 * Raw screen coordinates at ACTION_DOWN; each move computes its delta from these.
	 */
	private int mFirstX, mFirstY;
	private int mLastX, mLastY;
	/**
	 * Margins captured at ACTION_DOWN; each move adds its total delta to these instead of adding
	 * up per-event steps, so the ball never drifts from the finger.
	 */
	private int mLastMarginLeft = 0;
	private int mLastMarginTop = 0;
	private float mRadius = 12f;
	private float pointX = mRadius;
	private float pointY = mRadius;
	private int mBadgeCount = 0;
	/**
	 * One-shot guard for sayGoodbye; only the constructor sets it back to true.
	 */
	private boolean isSay = true;
	private boolean isDraw = true;
	/**
	 * One dialog per ball, on the context of the activity that shows this ball.
	 */
	private XiPuRedNavigateDialog mXiPuRedNavigateDialog;

	private Drawable drawableLeft;
	private Drawable drawableRight;

	private int xp_bubble_normal;
	private int xp_bubble_press;
	private XPSensorEventListener mXPSEListener;

	public MenuRedBagBallView(Context context, int position,
			int screenWidth, int screenHeight,
			XiPuBallMoveCallback ballMoveCallback) {
		super(context);
		// Screen size must be stored before initViews, because initCoordinate computes the
		// starting margins from it.
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		initViews(context, position);
		this.isSay = true;

		this.mXiPuBallMoveCallback = ballMoveCallback;
	}

	private void initViews(Context context, int position) {
		this.mContext = context;
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(Color.TRANSPARENT);
		this.mBallsize = SODensityUtil.fromPxWidth(this.mContext, 60);
		// initCoordinate must run before setLocation, which copies the margins it sets into fresh
		// layout params.
		initCoordinate(position);
		setLocation();
		this.xp_bubble_normal = SOCommonUtil.getRes4Mip(this.mContext,
				"xp_icon_bubble_normal_redbag");

		setBackgroundResource(this.xp_bubble_normal);
		// The first tuck fires three seconds after creation unless a touch cancels it first.
		this.ghostViewHandler.sendEmptyMessageDelayed(0, 3000L);
	}

	/**
	 * Codes 100–102 put the ball on the left edge at the top, middle or bottom; 103–105 do the
	 * same on the right. For example, with height 1920 and ball 180, code 101 gives top 1920/2 -
	 * 90 = 870. Any other code throws.
	 */
	private void initCoordinate(int position) {
		switch (position) {
		case 100:
			this.mMarginTop = 0;
			this.mMarginLeft = 0;
			break;
		case 101:
			this.mMarginLeft = 0;
			this.mMarginTop = (this.mScreenHeight / 2 - this.mBallsize / 2);

			break;
		case 102:
			this.mMarginLeft = 0;
			this.mMarginTop = (this.mScreenHeight - this.mBallsize);
			break;
		case 103:
			this.mMarginTop = 0;
			this.mMarginLeft = (this.mScreenWidth - this.mBallsize);
			this.mMarginRight = 0;
			break;
		case 104:
			this.mMarginTop = (this.mScreenHeight / 2 - this.mBallsize / 2);
			this.mMarginLeft = (this.mScreenWidth - this.mBallsize);
			this.mMarginRight = 0;
			break;
		case 105:
			this.mMarginTop = (this.mScreenHeight - this.mBallsize);
			this.mMarginLeft = (this.mScreenWidth - this.mBallsize);
			this.mMarginRight = 0;
			break;
		default:
			throw new RuntimeException("Params Error in position");
		}
	}

	// Tucks the ball half off-screen at the nearest side edge.
	@SuppressLint("HandlerLeak")
	private Handler ghostViewHandler = new Handler() {
		// Only message 0 is handled. The side is picked by comparing the left margin with half the
		// width. With ball 180, a left tuck sets the left margin to -90; a right tuck sets it to
		// width - 90 and the right margin to -90. Each side gets its own background.
		public void handleMessage(Message message) {
			if (message.what == 0) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MenuRedBagBallView.this
						.getLayoutParams();
				if (MenuRedBagBallView.this.mMarginLeft <= MenuRedBagBallView.this.mScreenWidth / 2) {
					MenuRedBagBallView.this.mMarginLeft = (0 - MenuRedBagBallView.this.mBallsize / 2);
					layoutParams.setMargins(
							MenuRedBagBallView.this.mMarginLeft,
							MenuRedBagBallView.this.mMarginTop,
							MenuRedBagBallView.this.mMarginRight, 0);
					MenuRedBagBallView.this.setLayoutParams(layoutParams);
					MenuRedBagBallView.this
							.setBackgroundResource(SOCommonUtil.getRes4Mip(
									MenuRedBagBallView.this.mContext,
									"xp_cicle_red_bag"));
				} else {
					MenuRedBagBallView.this.mMarginLeft = (MenuRedBagBallView.this.mScreenWidth - MenuRedBagBallView.this.mBallsize / 2);
					MenuRedBagBallView.this.mMarginRight = (0 - MenuRedBagBallView.this.mBallsize / 2);
					layoutParams.setMargins(
							MenuRedBagBallView.this.mMarginLeft,
							MenuRedBagBallView.this.mMarginTop,
							MenuRedBagBallView.this.mMarginRight, 0);
					MenuRedBagBallView.this.setLayoutParams(layoutParams);
					MenuRedBagBallView.this
							.setBackgroundResource(SOCommonUtil.getRes4Mip(
									MenuRedBagBallView.this.mContext,
									"xp_right"));
				}
			}
			super.handleMessage(message);
		}
	};

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels the pending tuck so it cannot fire mid-drag.
			this.ghostViewHandler.removeMessages(0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			// Undoes any tuck by placing the ball fully visible on the side it was on.
			if (this.mMarginLeft <= this.mScreenWidth / 2)
				this.mMarginLeft = 0;
			else
				this.mMarginLeft = (this.mScreenWidth - this.mBallsize);
			layoutParams.setMargins(this.mMarginLeft, this.mMarginTop,
					this.mMarginRight, 0);
			setLayoutParams(layoutParams);
			setBackgroundResource(SOCommonUtil.getRes4Mip(this.mContext,
					"xp_icon_bubble_normal_redbag"));

			// Refreshes the size from the grandparent container; clamping and the center test in
			// later moves use these values.
			RelativeLayout parent = (RelativeLayout) getParent();
			if (parent != null) {
				ViewGroup container = (ViewGroup) parent
						.getParent();
				this.mScreenWidth = container.getWidth();
				this.mScreenHeight = container.getHeight();
			}
			this.mFirstX = (int) event.getRawX();
			this.mFirstY = (int) event.getRawY();
			this.mLastMarginLeft = this.mMarginLeft;
			this.mLastMarginTop = this.mMarginTop;

			break;
		case MotionEvent.ACTION_UP:
			this.isDraw = false;
			this.mLastX = ((int) event.getRawX());
			this.mLastY = ((int) event.getRawY());

			// A short movement counts as a click
			if ((Math.abs(this.mFirstX - this.mLastX) < 8)
					&& (Math.abs(this.mFirstY - this.mLastY) < 8)) {
				showNavigateDialog();
				setBackgroundResource(SOCommonUtil.getRes4Mip(this.mContext,
						"xp_icon_bubble_normal_redbag"));
				// Both branches schedule the tuck again, so the ball always ends up tucked three
				// seconds after release.
				this.ghostViewHandler.sendEmptyMessageDelayed(0, 3000L);
			} else {
				this.ghostViewHandler.sendEmptyMessageDelayed(0, 3000L);
				autoEdge();
			}
			if (mXiPuBallMoveCallback!=null){
				mXiPuBallMoveCallback.hideTips();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at x=100 with margin 0, move to x=400 gives margin 300.
			int deltaX = (int) event.getRawX() - this.mFirstX;
			int deltaY = (int) event.getRawY() - this.mFirstY;
			this.mMarginLeft = (deltaX + mLastMarginLeft);
			this.mMarginTop = (deltaY + mLastMarginTop);
			// Clamps the ball to the container; with width 1080 and ball 180, a margin of 950
			// becomes 900.
			if (this.mMarginLeft <= 0)
				this.mMarginLeft = 0;
			else if (this.mMarginLeft + this.mBallsize >= this.mScreenWidth)
				this.mMarginLeft = (this.mScreenWidth - this.mBallsize);

			if (this.mMarginTop <= 0)
				this.mMarginTop = 0;
			else if (this.mMarginTop + this.mBallsize >= this.mScreenHeight)
				this.mMarginTop = (this.mScreenHeight - this.mBallsize);

			RelativeLayout.LayoutParams moveLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			moveLayoutParams.setMargins(this.mMarginLeft, this.mMarginTop,
					this.mMarginRight, 0);
			setLayoutParams(moveLayoutParams);
			this.mLastX = ((int) event.getRawX());
			this.mLastY = ((int) event.getRawY());
			// Dragging into the screen center dismisses the ball
			int range = SODensityUtil.dip2px(this.mContext, 40.0F);
			int minX = mScreenWidth / 2 - range;
			int maxX = mScreenWidth / 2 + range;
			int minY = mScreenHeight / 2 - range;
			int maxY = mScreenHeight / 2 + range;
			if ((this.mLastX > minX) && (this.mLastX < maxX)
					&& (this.mLastY > minY) && (this.mLastY < maxY))
				sayGoodbye();
			// Tips appear only when both axes moved more than 8 pixels, so a purely horizontal
			// drag shows none.
			if ((Math.abs(this.mFirstX - this.mLastX) > 8)
					&& (Math.abs(this.mFirstY - this.mLastY) > 8)) {
				if (this.mXiPuBallMoveCallback != null) {
					this.mXiPuBallMoveCallback.showTips();

				}
			}
			this.isDraw = true;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The first click creates the dialog; later clicks reuse it and call loadDefaultUrl before
	 * showing it again.
	 */
	private void showNavigateDialog() {
		if (this.mContext == null) {
			Log.d(XiPuUtil.TAG, "mContext is null");
			return;
		}

		if (null == mXiPuRedNavigateDialog) {
			mXiPuRedNavigateDialog = new XiPuRedNavigateDialog(this.mContext);
		} else {
			mXiPuRedNavigateDialog.loadDefaultUrl();
		}

		mXiPuRedNavigateDialog.show();
	}

	public XiPuRedNavigateDialog getRedNavigateDialog() {
		return mXiPuRedNavigateDialog;
	}

	private void sayGoodbye() {
		// Moves keep arriving while the finger stays in the center, so without this guard the
		// toast and vibration would repeat.
		if (!this.isSay)
			return;
		Toast.makeText(this.mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
		// Vibrates for 1000 ms; any exception is caught so the hiding below still runs, for
		// example when the vibrate permission is absent.
		try {
			((Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout parent = (RelativeLayout) getParent();
		// It hides the whole parent layout, not just the ball.
		parent.setVisibility(View.GONE);
		parent.clearFocus();
		parent.setFocusable(false);
		this.isSay = false;
		// Shaking the device is handled only after the ball has been dismissed.
		onMenuBallDismissing();
	}

	private void setLocation() {
		// Fresh params, square at the ball size, replace whatever the view had.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				this.mBallsize, this.mBallsize);
		// The margins act as x/y offsets from the top-left corner.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(this.mMarginLeft, this.mMarginTop,
				this.mMarginRight, 0);
		setLayoutParams(layoutParams);
	}

	/**
	 * Snaps horizontally to the nearer side and leaves the top margin as it is. Returns early when
	 * there is no grandparent container, and re-reads the container size first.
	 */
	public void autoEdge() {
		ViewGroup container = (ViewGroup) ((RelativeLayout) getParent())
				.getParent();
		if (container == null)
			return;
		this.mScreenWidth = container.getWidth();
		this.mScreenHeight = container.getHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		if (this.mMarginLeft <= this.mScreenWidth / 2)
			this.mMarginLeft = 0;
		else
			this.mMarginLeft = (this.mScreenWidth - this.mBallsize);
		layoutParams.setMargins(this.mMarginLeft, this.mMarginTop,
				this.mMarginRight, 0);
		setLayoutParams(layoutParams);
	}

	// After dismissal, shaking the device reports back through the callback
	private void onMenuBallDismissing() {
		// One listener instance is fetched once and reused; each dismissal replaces its shake
		// handler.
		if (mXPSEListener == null) {
			mXPSEListener = XPSensorEventListener.getInstance(mContext);
		}
		if (mXPSEListener != null) {
			mXPSEListener
					.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {
						@Override
						public void onShake() {
							if (mXiPuBallMoveCallback != null) {
								mXiPuBallMoveCallback.onShake();
							}
						}
					});
		}
	}

}
