/*
 * Abstract base that registers each activity with ActivityUtils. In onCreate it runs the XiPuBase
 * hooks in a fixed order: initExecute, initData, initView, then initListener. On destroy it calls
 * releaseView and unregisters the activity. A subclass overriding onCreate must call super first.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.util.ActivityUtils;

abstract class XiPuBaseActivity extends Activity implements XiPuBase, View.OnClickListener {
    private String TAG = XiPuBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(this);
        initExecute();
        initData(savedInstanceState);
        initView();
        initListener();

    }

    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults, so system settings such as font scale
        // are not applied to these screens.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    protected View backViewByName(String resourceString) {
        return findViewById(SOCommonUtil.getRes4Id(this, resourceString));
    }

    @Override
    protected void onPause() {
        SOToastUtil.releaseToast();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from cleanup or unregistering is swallowed, so super.onDestroy still runs.
        try {
            releaseView();
            ActivityUtils.getInstance().removeActivity(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
