/*
 * Shows and removes a floating menu ball over an Activity's content view, picking one of three
 * ball views from the logged-in user's config. showSDKMenu records the Activity and removes any
 * ball already shown. It then builds a RelativeLayout root holding a hidden drag-tip bar and the
 * chosen ball, and adds that root to android.R.id.content. hideSDKMenu later detaches the root by
 * walking up from whichever ball field is set, so the three ball fields and mActivity are state
 * shared between the two calls. onActivityResult passes results into the web view of the
 * red-packet or dynamic ball's dialog.
 */
package com.valtavo.msdk.manager.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.custom.view.MenuBallDynamicView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.MenuRedBagBallView;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 菜单球管理类
 */

public class XiPuMenuManager {

    private static final String TAG = XiPuMenuManager.class.getName();

    //菜单球管理类
    private static XiPuMenuManager mInstance;

    //菜单球
    private MenuBallImageView mMenuView;

    //新红包菜单球
    private MenuRedBagBallView mMenuRedBagView;

    //动态配置菜单球
    private MenuBallDynamicView mDynamicMenuView;

    //绘制控件父类
    private Activity mActivity;

    //单例模式
    public static XiPuMenuManager getInstance() {
        // Lazily creates the single manager on the first call, taking the class lock so that two
        // threads cannot both create it.
        if (mInstance == null) {
            synchronized (XiPuMenuManager.class) {
                if (mInstance == null) {
                    mInstance = new XiPuMenuManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 隐藏菜单
     */
    public void hideSDKMenu() {
        // The try only covers posting the Runnable; anything thrown inside run() happens later on
        // the UI thread, outside this catch.
        try {
            // Before any showSDKMenu call there is no Activity to post to, so nothing is removed.
            if (mActivity == null) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first non-null field is used, in the order dynamic, image,
                    // red-packet. Each ball was added to the rootLayout built by showSDKMenu, so
                    // its parent is that root.
                    RelativeLayout parent = null;
                    if (mDynamicMenuView != null) {
                        parent = (RelativeLayout) mDynamicMenuView.getParent();
                    } else if (mMenuView != null) {
                        parent = (RelativeLayout) mMenuView.getParent();
                    } else if (mMenuRedBagView != null) {
                        parent = (RelativeLayout) mMenuRedBagView.getParent();
                    }

                    if (parent == null) return;
                    // The root's own parent is the Activity's content view, and removing the root
                    // takes the tip bar and the ball off screen together.
                    ViewGroup viewGroup = (ViewGroup) parent.getParent();
                    if (viewGroup == null) return;
                    viewGroup.removeView(parent);
                    // The fields are cleared only when a root was actually removed; any early
                    // return above leaves them as they were.
                    mDynamicMenuView = null;
                    mMenuView = null;
                    mMenuRedBagView = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "hideSDKMenu() Exception: " + e.getMessage());
        }
    }

    /**
     * 展示菜单
     */
    public void showSDKMenu(final Activity activity, final int location) {
        // A null Activity is ignored, and mActivity keeps its previous value.
        if (activity == null) return;
        try {
            // Stored before posting, so the hideSDKMenu call inside run() posts to this same
            // Activity.
            mActivity = activity;
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // queues it; views must be created on the UI thread.
            activity.runOnUiThread(new Runnable() {//子线程转UI线程
                @Override
                public void run() {
                    //用户数据
                    if (ParamUtil.getUserModel() == null) {
                        // Without a logged-in user nothing changes, and a ball already on screen
                        // stays.
                        SOLogUtil.e(TAG, "showSDKMenu() no login");
                        return;
                    }
                    //配置
                    ConfigModel configModel = ParamUtil.getConfigModel();
                    if (configModel == null) {
                        SOLogUtil.e(TAG, "showSDKMenu() config is null");
                        return;
                    }
                    //1 先隐藏再绘制
                    hideSDKMenu();
                    //2 绘制
                    ViewGroup windows = (ViewGroup) activity.findViewById(android.R.id.content);
                    // The hideSDKMenu call above runs synchronously here because this code is
                    // already on the UI thread, so the old root is gone before the new one is
                    // built.
                    RelativeLayout rootLayout = new RelativeLayout(activity);
                    //菜单球拖动时底下的提示气泡
                    final RelativeLayout shadowTipBall = new RelativeLayout(activity);
                    // The tip bar spans the full width, is 56dp tall and is pinned to the bottom.
                    // It stays GONE until a ball callback calls showTips, and hideTips hides it
                    // again.
                    RelativeLayout.LayoutParams shadowTipBallParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            SODensityUtil.dip2px(activity, 56));
                    shadowTipBallParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    shadowTipBall.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));
                    shadowTipBall.setLayoutParams(shadowTipBallParams);
                    TextView shadowTipText = new TextView(activity);
                    RelativeLayout.LayoutParams shadowTipTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    shadowTipTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // The text and the background drawable are looked up by resource name at run
                    // time.
                    shadowTipText.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
                    shadowTipText.setTextColor(Color.WHITE);
                    shadowTipText.setTextSize(12);
                    shadowTipText.setLayoutParams(shadowTipTextParams);
                    shadowTipBall.addView(shadowTipText);
                    shadowTipBall.setVisibility(View.GONE);
                    rootLayout.addView(shadowTipBall);

                    // A non-null ball config wins, and its own open flag decides. Otherwise
                    // open_red_packet false gives the plain image ball, and true gives the
                    // red-packet ball.
                    if (configModel.getBall_config() != null) {//动态配置菜单球
                        // Returning here comes after the old ball was removed and before
                        // rootLayout is attached, so no ball shows at all.
                        if (!configModel.getBall_config().isOpen()) {
                            SOLogUtil.e(TAG, "showSDKMenu() ball config isopen = false");
                            return;
                        }
                        SOLogUtil.e(TAG, "showSDKMenu() mDynamicMenuView");

                        // The ball gets the content view's current size, which is 0 by 0 if that
                        // view has not been laid out yet.
                        mDynamicMenuView = new MenuBallDynamicView(activity, location, windows.getWidth(), windows.getHeight(), new XiPuBallMoveCallback() {
                            @Override
                            public void showTips() {
                                shadowTipBall.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void hideTips() {
                                shadowTipBall.setVisibility(View.GONE);
                            }

                            // Rebuilds the ball through the SDK facade, using the same Activity
                            // and location captured by this show call.
                            @Override
                            public void onShake() {
                                //先隐藏，再展示
                                XiPuSDK.getInstance().hideBallMenu();
                                XiPuSDK.getInstance().showBallMenu(activity, location);
                            }
                        });
                        mDynamicMenuView.setClickable(true);
                        rootLayout.addView(mDynamicMenuView);
                    } else if (!configModel.isOpen_red_packet()) {
                        SOLogUtil.e(TAG, "showSDKMenu() mMenuView");

                        // Same callbacks as the dynamic ball: the tip bar follows showTips and
                        // hideTips, and a shake rebuilds the ball.
                        mMenuView = new MenuBallImageView(activity, location, windows.getWidth(), windows.getHeight(), new XiPuBallMoveCallback() {
                            @Override
                            public void showTips() {
                                shadowTipBall.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void hideTips() {
                                shadowTipBall.setVisibility(View.GONE);
                            }

                            @Override
                            public void onShake() {
                                //先隐藏，再展示
                                XiPuSDK.getInstance().hideBallMenu();
                                XiPuSDK.getInstance().showBallMenu(activity, location);
                            }
                        });
                        mMenuView.setClickable(true);
                        rootLayout.addView(mMenuView);
                    } else {
                        SOLogUtil.e(TAG, "showSDKMenu() mMenuRedBagView");

                        // Same callbacks as the other two balls, with the shared tip bar and a
                        // rebuild on shake.
                        mMenuRedBagView = new MenuRedBagBallView(activity, location, windows.getWidth(), windows.getHeight(), new XiPuBallMoveCallback() {
                            @Override
                            public void showTips() {
                                shadowTipBall.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void hideTips() {
                                shadowTipBall.setVisibility(View.GONE);
                            }

                            @Override
                            public void onShake() {
                                //先隐藏，再展示
                                XiPuSDK.getInstance().hideBallMenu();
                                XiPuSDK.getInstance().showBallMenu(activity, location);
                            }
                        });
                        mMenuRedBagView.setClickable(true);
                        rootLayout.addView(mMenuRedBagView);
                    }
                    // Added last, so the root draws above the content view's other children.
                    windows.addView(rootLayout);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "showSDKMenu() Exception: " + e.getMessage());
        }
    }

    /**
     * 将Activity结果转发给菜单球弹窗中的网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the red-packet and dynamic balls are forwarded to, and the plain image ball gets
        // nothing. Any exception along the getter chain is caught and logged, so it never reaches
        // the caller.
        try {
            if (mMenuRedBagView != null) {
                mMenuRedBagView.getRedNavigateDialog().getWebView().onActivityResult(requestCode, resultCode, data);
            }
            if (mDynamicMenuView != null) {
                mDynamicMenuView.getNavigateDialog().getWebView().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "onActivityResult() Exception: " + e.getMessage());
        }
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // hideSDKMenu may only queue the removal. mDynamicMenuView is cleared here at once, while
        // the other two fields are cleared only when the queued removal runs and finds a root.
        hideSDKMenu();
        mDynamicMenuView = null;
    }
}
