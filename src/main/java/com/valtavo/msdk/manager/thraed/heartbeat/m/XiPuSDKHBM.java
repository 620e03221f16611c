/*
 * Contract for switching a heartbeat on or off and for starting its loop on a caller-provided
 * executor with a beat provider.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.m;

import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;

import java.util.concurrent.ExecutorService;

/**
 * 心跳管理
 */
public interface XiPuSDKHBM {

    void onSDKHeartBeatStatus(boolean status);

    void onRunSDKHeartBeat(ExecutorService executorService, XiPuSDKHBP xiPuSDKHBP);
}
