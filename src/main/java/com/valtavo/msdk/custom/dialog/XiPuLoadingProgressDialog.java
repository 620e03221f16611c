/*
 * Full-screen modal loading indicator: a square frame animation centred in a clickable root.
 * onCreate builds the view and captures the animation drawable. show() starts the animation once
 * the window is shown, and the dismiss listener stops it, so it runs only while the dialog is
 * visible.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * loading dialog
 *
 */
public class XiPuLoadingProgressDialog extends Dialog {
    private final static String TAG = XiPuLoadingProgressDialog.class.getName();
    private Context mContext;//上下文

    private RelativeLayout mRootLayout;
    private AnimationDrawable mAnimationDrawable;

    public XiPuLoadingProgressDialog(Context context) {
        super(context, SOCommonUtil.getRes4Sty(context,"xp_NavigateDialog"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        //设置窗口动画
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext,"xp_dialog_animation"));
        // Stops the frame animation on every dismiss so that it does not keep running while
        // hidden; show() restarts it.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (mAnimationDrawable != null) {
                    mAnimationDrawable.stop();
                }
            }
        });
    }

    /**
     * 初始化控件
     *
     * @return 返回
     */
    private View initView() {
        mRootLayout = new RelativeLayout(mContext);
        // Clickable so that touches anywhere on the full-screen root are consumed while loading is
        // shown.
        mRootLayout.setClickable(true);

        ImageView mLoadingView = new ImageView(mContext);
        int loadingWidth;
        int loadingHeight;
        int screenHeight = SODensityUtil.getScreenHeight(mContext);
        int screenWidth = SODensityUtil.getScreenWidth(mContext);
        // The side is 12% of the width in portrait and 10% of the height in landscape, so always a
        // share of the shorter side: 1080 px gives 129 px in portrait and 108 px in landscape.
        if(screenHeight > screenWidth){//竖屏
            loadingWidth = (int)(0.12 * screenWidth);
            loadingHeight = loadingWidth;
        }else{//横屏
            loadingWidth = (int)(0.1 * screenHeight);
            loadingHeight = loadingWidth;
        }
        RelativeLayout.LayoutParams mLoadingParams = new RelativeLayout.LayoutParams(loadingWidth, loadingHeight);
        mLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(mLoadingView, mLoadingParams);

        mLoadingView.setImageResource(SOCommonUtil.getRes4Dra(mContext,"xp_loading"));
        // The xp_loading drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        return mRootLayout;
    }

    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuLoadingProgressDialog.this);
            super.show();
            // onCreate runs during the first super.show(), so the drawable has been captured by
            // the time start() is called here.
            if (mAnimationDrawable != null) {
                mAnimationDrawable.start();
            }
        } catch (Exception e) {
        }

    }
}
