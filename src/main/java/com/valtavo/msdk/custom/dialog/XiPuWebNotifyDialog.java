/*
 * Shows an announcement page in a WebView from an inflated layout, configured from the
 * announcement model that ParamUtil returns. The page size comes from the model's width and height
 * in dp and is reduced when it exceeds the screen. The model's can_close flag decides whether the
 * close button is shown. The URL is the model's URL with a query string of common parameters, the
 * app id and the access token. The dialog is non-cancelable, and the close button only calls the
 * callback, leaving dismissal to it.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SORequestParams;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;

import java.util.HashMap;

public class XiPuWebNotifyDialog extends Dialog {
    private BaseWebView mWebView;
    private ImageButton mIbClose;
    private String mUrl;
    private AnnouncementModel mAnnouncementModel;
    private Activity mActivity;
    /**
     * Only meaningful after initView has read the model's can_close value.
     */
    private boolean mCanClose = false;
    /**
     * Called without a null check when the close button is tapped, so it must be non-null whenever
     * the announcement can be closed.
     */
    private XiPuDialogCallback mXiPuDialogCallback;

    public XiPuWebNotifyDialog(@NonNull Activity activity, XiPuDialogCallback xiPuDialogCallback) {
        super(activity, SOCommonUtil.getRes4Sty(activity, "xp_NavigateDialog"));
        mActivity = activity;
        mXiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mActivity, "xp_activity_notify_web"));
        setCancelable(false);
        // initView must follow setContentView, because findViewById only finds views once the
        // layout is set.
        initView();
    }

    private void initView() {
        mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mActivity, "xp_notify_ib_close"));
        mWebView = (BaseWebView) findViewById(SOCommonUtil.getRes4Id(mActivity, "xp_notify_wv_content"));
        mAnnouncementModel = ParamUtil.getAnnouncementModel();

        // Width and height are strings parsed as whole dp values; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int width = SODensityUtil.dip2px(mActivity, Integer.parseInt(mAnnouncementModel.getWidth()));
        int height = SODensityUtil.dip2px(mActivity, Integer.parseInt(mAnnouncementModel.getHeight()));

        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);

        // UNSPECIFIED specs measure the close button at its natural size before layout, so its
        // size can be used to leave room around the page.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mIbClose.measure(w, h);
        int measuredWidth = mIbClose.getMeasuredWidth();
        int measuredHeight = mIbClose.getMeasuredHeight();

        // A dimension larger than the screen is replaced by the screen size minus two button sizes
        // and 80 px. For example, a 1200 px width on a 1080 px screen with a 60 px button becomes
        // 1080 - 120 - 80 = 880. A dimension that fits is used as is.
        layoutParams.width = width > point.x ? point.x - 2 * measuredWidth - 80 : width;
        layoutParams.height = height > point.y ? point.y - 2 * measuredHeight - 80 : height;

        // A null or empty can_close means closable; any other value enables closing only when it
        // equals "1". When closing is not allowed, the button keeps the visibility set by the
        // layout and gets no click handler.
        mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) ? true : "1".equals(mAnnouncementModel.getCan_close());

        if (mCanClose) {
            mIbClose.setVisibility(View.VISIBLE);
            mIbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; the callback receives it and decides.
                    mXiPuDialogCallback.onConfirm(XiPuWebNotifyDialog.this);
                }
            });
        }

        // The common parameters go in first, so app_id and accesstoken replace any entries with
        // the same keys.
        HashMap<String, String> params = new HashMap<>();
        params.putAll(ParamUtil.getCommonParams(mActivity));
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccessToken());

        SORequestParams requestParams = new SORequestParams(mAnnouncementModel.getUrl(), params);
        // The loaded address is the request URL, then "?", then the params string that
        // SORequestParams builds from the map.
        mUrl = requestParams.getUrl() + "?" + requestParams.getParamsStr();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuWebNotifyDialog.this);
            super.show();
        } catch (Exception e) {

        }
    }
}
