/*
 * Polled by the heartbeat loop, which rereads the interval after every beat.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.p;

/**
 * 一次心跳要做的事和心跳间隔
 */
public interface XiPuSDKHBP {

    void onHeartbeat();

    long getIntervalMillis();
}
