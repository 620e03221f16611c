/*
 * Shows an announcement image whose size, close option, image address and click target come from
 * the announcement model held by ParamUtil. onCreate inflates a layout resource found by name, and
 * initView then reads the model, sizes the image view and wires the close and image clicks. The
 * bitmap is fetched on a new background thread and set on the UI thread once it arrives, so the
 * dialog first appears without its image.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * 公告对话框
 *
 */
public class XiPuImageNotifyDialog extends Dialog {
    private Activity mActivity;
    private XiPuDialogCallback mXiPuDialogCallback;
    private ImageView mIvContent;
    private ImageButton mIbClose;
    private AnnouncementModel mAnnouncementModel;
    private boolean mCanClose;

    public XiPuImageNotifyDialog(@NonNull Activity activity, XiPuDialogCallback xiPuDialogCallback) {
        super(activity, SOCommonUtil.getRes4Sty(activity,"xp_NavigateDialog"));
        this.mActivity = activity;
        this.mXiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_id = SOCommonUtil.getRes4Lay(mActivity, "xp_activity_notify_image");
        setContentView(layout_id);
        setCancelable(false);
        initView();

    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        this.mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mActivity,"xp_notify_ib_close"));
        this.mIvContent = (ImageView) findViewById(SOCommonUtil.getRes4Id(mActivity,"xp_notify_iv_content"));

        mAnnouncementModel = ParamUtil.getAnnouncementModel();
        // The model's width and height must be integer strings in dp, because parseInt throws on
        // anything else; each value is then converted to pixels.
        int width = SODensityUtil.dip2px(mActivity,Integer.parseInt(mAnnouncementModel.getWidth()));
        int height = SODensityUtil.dip2px(mActivity,Integer.parseInt(mAnnouncementModel.getHeight()));
        ViewGroup.LayoutParams mLayoutParams = this.mIvContent.getLayoutParams();

        Point outSize = new Point();
        // Screen size in pixels, used as the limit for the image size.
        mActivity.getWindowManager().getDefaultDisplay().getSize(outSize);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measured with UNSPECIFIED specs to get the button's natural size before any layout pass.
        this.mIbClose.measure(w,h);
        int buttonWidth = this.mIbClose.getMeasuredWidth();
        int buttonHeight = this.mIbClose.getMeasuredHeight();

        // A dimension larger than the screen shrinks to the screen size minus twice the button
        // size minus 80 px, and a smaller one is kept; 1200 px wide on a 1080 px screen with a 60
        // px button gives 1080 - 120 - 80 = 880.
        mLayoutParams.width = width > outSize.x ? outSize.x - buttonWidth * 2 - 80 : width;
        mLayoutParams.height = height > outSize.y ? outSize.y - buttonHeight * 2 - 80 : height;

        // FIT_XY stretches the bitmap to exactly these bounds, ignoring its aspect ratio.
        mIvContent.setScaleType(ImageView.ScaleType.FIT_XY);

        // The dialog is closable when can_close is null, empty or exactly "1". Any other value
        // leaves the button as the layout defines it, with no click handler, and
        // setCancelable(false) stops the back key too.
        mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());

        if(mCanClose){
            mIbClose.setVisibility(View.VISIBLE);
            mIbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notifies the callback, which must be non-null; the dialog is not
                    // dismissed here, so closing it is left to the callback.
                    mXiPuDialogCallback.onConfirm(XiPuImageNotifyDialog.this);
                }
            });
        }

        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // The network fetch runs off the UI thread, and the image view is touched only
                // inside runOnUiThread.
                final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(mAnnouncementModel.getImage());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvContent.setImageBitmap(bitmap);
                    }
                });
            }
        };
        new Thread(runnable).start();

        // Tapping the image opens the announcement URL with a VIEW intent, but only when the model
        // has a non-empty URL.
        if(!TextUtils.isEmpty(mAnnouncementModel.getUrl())){
            mIvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mAnnouncementModel.getUrl());
                    intent.setData(content_url);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuImageNotifyDialog.this);
            super.show();
        } catch (Exception e) {
        }
    }
}
