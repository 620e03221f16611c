/*
 * Steps each SDK page implements: setup, reading launch data, building views, attaching listeners
 * and release.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;

/**
 * SDK页面的初始化步骤
 */
interface XiPuBase {
    void initExecute();

    void initData(Bundle savedInstanceState);

    void initView();

    void initListener();

    void releaseView();
}
