/*
 * Dynamic-config ball that inherits all dragging, edge-parking and shake handling, and changes
 * only the drawable name and what a tap does.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;

import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.custom.dialog.XiPuNavigateDialog;

/**
 * 动态配置菜单球：点击打开侧边导航弹窗（ball_config.open_Url）
 */
public class MenuBallDynamicView extends MenuBallImageView {

    // 每个球一个弹窗（地址含当前账号的 accesstoken），文件选择结果经 getNavigateDialog 转给它
    private XiPuNavigateDialog mXiPuNavigateDialog;

    public MenuBallDynamicView(Context context, int position, int screenWidth, int screenHeight,
                               XiPuBallMoveCallback ballMoveCallback) {
        super(context, position, screenWidth, screenHeight, ballMoveCallback);
    }

    @Override
    protected String getBallImageName() {
        return "xp_icon_ball_dynamic";
    }

    @Override
    protected void onBallClick() {
        // The first tap builds the dialog. Later taps reuse the same instance and call
        // loadDefaultUrl on it before showing it again.
        if (mXiPuNavigateDialog == null) {
            mXiPuNavigateDialog = new XiPuNavigateDialog(mContext);
        } else {
            mXiPuNavigateDialog.loadDefaultUrl();
        }
        mXiPuNavigateDialog.show();
    }

    /**
     * Returns null until the ball has been tapped once.
     */
    public XiPuNavigateDialog getNavigateDialog() {
        return mXiPuNavigateDialog;
    }
}
