/*
 * Sets up shared SDK utilities and optional helper SDKs once when the application process starts.
 * Logging, toasts and shared preferences come first. ParamUtil.loadConfig runs next because every
 * later branch reads what it loads. The media type decides whether the OAID lookup runs, and the
 * isUseGDT, isUseUC and isUseBaiDu flags each gate one helper's init call.
 */
package com.valtavo.msdk;

import android.app.Application;

import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.util.BaiDuUtils;
import com.valtavo.msdk.util.GDTUtils;
import com.valtavo.msdk.util.OaidHelper;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.UCUtils;

public class XiPuSDKApplication extends Application {

	private static final String TAG = com.valtavo.msdk.XiPuSDKApplication.class
			.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		SOLogUtil.setDebug(true);
		SOLogUtil.setPrintAll(true);
		SOToastUtil.init(this);
		SPUtil.init(this);//SP
		// This must come before the media-type check and the three init methods, because all of
		// them read values this call loads.
		ParamUtil.loadConfig(this);
		//媒体渠道<走通信院>适配
		if (ParamUtil.getCurrentMediaType().equals("use_uc")){
			//UC渠道不用调取opid、直接初始化SDK
		} else {
			//调用通信院获取oaid
			SOLogUtil.d(TAG,"调用通信院SDK获取oaid");
			// initOaid catches any exception, so a failed lookup still lets the GDT, UC and Baidu
			// inits below it run.
			initOaid();
		}
		initGDT();
		initUC();
		initBaidu();
	}

	private void initBaidu() {
		if(ParamUtil.isUseBaiDu()){
			BaiDuUtils.getInstance().init(this);
		}
	}

	private void initUC() {
		if(ParamUtil.isUseUC()){
			UCUtils.getInstance().init(this);
		}
	}

	private void initGDT() {
		if(ParamUtil.isUseGDT()){
			GDTUtils.getInstance().init(this);
		}
	}

	private void initOaid() {
		try {
			OaidHelper oaidHelper = new OaidHelper();
			oaidHelper.getDeviceOaid(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			SOLogUtil.e(TAG,"initOaid() Exception: "+e.getMessage());
		}
	}

}
