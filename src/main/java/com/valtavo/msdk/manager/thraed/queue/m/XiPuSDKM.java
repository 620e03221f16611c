/*
 * Contract for submitting requests to a caller-provided executor and for toggling whether they are
 * accepted and run.
 */
package com.valtavo.msdk.manager.thraed.queue.m;

import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;

import java.util.concurrent.ExecutorService;

/**
 * sdk请求队列
 */
public interface XiPuSDKM {

    void onRunSDKRequestQueue(ExecutorService executorService, XiPuSDKP xiPuSDKP);

    void onSDKRequestQueueStatue(boolean status);
}
