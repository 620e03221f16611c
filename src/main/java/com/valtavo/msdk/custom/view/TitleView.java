/*
 * Builds an SDK title bar from settings that callers set through chained setters before calling
 * build. Build clears any earlier children and rebuilds the bar from those values. Bar height is
 * 18.6% of the given layout height, and margins and text sizes are fractions of the given width.
 * The bar can hold a cancel button that reports to the view callback, and it always holds a
 * centered title that reports to the click callback when one is set. It can also hold a
 * right-aligned service link that opens the configured URL, and a one-pixel bottom divider. Setter
 * changes appear only after the next build.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuTitleClickCallBack;
import com.valtavo.msdk.callback.XiPuTitleViewCallBack;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

public class TitleView extends RelativeLayout{
	private static final String TAG = TitleView.class.getName();
	private boolean isShowCancel = true;
	private boolean isShowService = true;
	/**
	 * Pixel width that every horizontal size and margin is scaled from; it stays 0 until set,
	 * which makes margins and text sizes 0.
	 */
	private int mLayoutWidth;
	/**
	 * Pixel height; only 18.6% of it becomes the bar's own height.
	 */
	private int mLayoutHeight;
	private String mTitle;
	private Context mContext;
	private XiPuTitleViewCallBack mXiPuTitleViewCallBack;
	private XiPuTitleClickCallBack mXiPuTitleClickCallBack;
	private RelativeLayout mCancelLayout;

	public TitleView(Context context) {
		super(context);
		mContext = context;
	}
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public TitleView setShowCancel(boolean show){
		this.isShowCancel = show;
		return this;
	}
	
	public TitleView setShowService(boolean service){
		this.isShowService = service;
		return this;
	}
	
	public TitleView setLayoutWidth(int width){
		this.mLayoutWidth = width;
		return this;
	}
	
	public TitleView setLayoutHeight(int height){
		this.mLayoutHeight = height;
		return this;
	}
	
	public TitleView setTitle(String title){
		this.mTitle = title;
		return this;
	}
	
	public TitleView setTitleViewListener(XiPuTitleViewCallBack iPuTitleViewCallBack){
		this.mXiPuTitleViewCallBack = iPuTitleViewCallBack;
		return this;
	}
	
	public TitleView setTitleClickListener(XiPuTitleClickCallBack iPuTitleClickCallBack){
		this.mXiPuTitleClickCallBack = iPuTitleClickCallBack;
		return this;
	}
	
	/**
	 * Returns null until a build has run with the cancel button shown.
	 */
	public RelativeLayout getCancelLayout(){
		return mCancelLayout;
	}
	
	/**
	 * Removing all children first lets build run again without stacking duplicate buttons, titles
	 * or dividers.
	 */
	public TitleView build(){
		this.removeAllViews();
		init();
		return this;
	}
	
	private void init(){
		// For example, a height of 1000 gives (int) 186.0 = 186 px, and the width is used as
		// given.
		RelativeLayout.LayoutParams lp = new LayoutParams(mLayoutWidth, (int) (mLayoutHeight*0.186));
		this.setLayoutParams(lp);
		// 取消
		if (isShowCancel) {
			mCancelLayout = new RelativeLayout(mContext);
			LayoutParams cancelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mCancelLayout.setLayoutParams(cancelLp);
			ImageView btnCancel = new ImageView(mContext);
			btnCancel.setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_arrow_cancel"));
			LayoutParams imgParameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// For example, a width of 720 gives (int) 42.48 = 42 px on each side of the icon.
			imgParameParams.leftMargin = (int) (mLayoutWidth * 0.059);
			imgParameParams.rightMargin = (int) (mLayoutWidth * 0.059);
			imgParameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			btnCancel.setLayoutParams(imgParameParams);
			mCancelLayout.addView(btnCancel);
			this.addView(mCancelLayout);
			mCancelLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is silently ignored when no view callback was set before the
					// click.
					if (mXiPuTitleViewCallBack != null) {
						mXiPuTitleViewCallBack.onCancel();
					}
				}
			});
		}
		// 标题
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(mTitle);
		tvTitle.setIncludeFontPadding(false);
		// For example, a width of 720 gives a title size of (int) 32.4 = 32 px.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mLayoutWidth * 0.045));
		tvTitle.setTextColor(Color.parseColor("#666666"));
		LayoutParams tvTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(tvTitle, tvTitleParams);
		// The listener is attached only if the callback exists at build time, so a callback set
		// later needs another build.
		if(mXiPuTitleClickCallBack != null){
			tvTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mXiPuTitleClickCallBack.onClick(v);
				}
			});
		}
		// 客服
		ConfigModel configModel = ParamUtil.getConfigModel();
		// Returning here also skips the service link and the bottom divider, so without a config
		// the bar has no divider.
		if(configModel == null){
			SOLogUtil.d(TAG, "configModel is null");
			return;
		}
		// Kept in a final local so the click listener below can read the URL when it is clicked.
		final ConfigModel config = ParamUtil.getConfigModel();
		// The service link appears only when it is enabled and the config has a non-empty service
		// URL.
		if (isShowService&&(config != null) && !TextUtils.isEmpty(config.getService_url())) {
			LinearLayout userCenterService = new LinearLayout(mContext);
			userCenterService.setOrientation(LinearLayout.HORIZONTAL);
			userCenterService.setGravity(Gravity.CENTER);
			LayoutParams serviceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			serviceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// For example, a width of 720 gives a right margin of (int) 57.6 = 57 px.
			serviceParams.rightMargin = (int) (mLayoutWidth * 0.08);
			this.addView(userCenterService, serviceParams);
			
			ImageView userServiceImg = new ImageView(mContext);
			userServiceImg.setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_user_service"));
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgParams.rightMargin = SODensityUtil.fromPxWidth(mContext, 4);
			userCenterService.addView(userServiceImg, imgParams);
			
			TextView userServiceTv = new TextView(mContext);
			userServiceTv.setIncludeFontPadding(false);
			userServiceTv.setText(SOCommonUtil.S(mContext, "xp_usercenter_service"));
			userServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mLayoutWidth * 0.042));
			userServiceTv.setTextColor(Color.parseColor("#666666"));
			userCenterService.addView(userServiceTv);

			userCenterService.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//将连接发给系统浏览器
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(config.getService_url());
					intent.setData(content_url);
					// The intent is started from the activity held in XiPuUtil.mActivity, not from
					// this view's context.
					XiPuUtil.mActivity.startActivity(intent);
				}
			});
		}
		// 分割线
		View lineView = new View(mContext);
		lineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
		// The divider is exactly mLayoutWidth pixels wide and 1 pixel tall.
		LayoutParams lineViewParams = new LayoutParams(mLayoutWidth, 1);
		lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(lineView, lineViewParams);
	}
}
