/*
 * Runs a heartbeat loop on a caller-supplied executor: while a volatile flag is on, it calls the
 * provider's beat and then sleeps for the interval the provider gives.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.m.I;

import com.valtavo.msdk.manager.thraed.heartbeat.m.XiPuSDKHBM;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;

import java.util.concurrent.ExecutorService;

public class XiPuSDKHBMImpl implements XiPuSDKHBM {

    /**
     * Starts false, so onSDKHeartBeatStatus(true) must come before onRunSDKHeartBeat or the
     * submitted task ends immediately.
     */
    private volatile boolean mRunning;

    public XiPuSDKHBMImpl() {
    }

    @Override
    public void onSDKHeartBeatStatus(boolean status) {
        mRunning = status;
    }

    @Override
    public void onRunSDKHeartBeat(ExecutorService executorService, final XiPuSDKHBP xiPuSDKHBP) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Checked once per beat, so turning the status off takes effect after the current
                // sleep, up to one interval later. The interval is read again after each beat.
                while (mRunning) {
                    xiPuSDKHBP.onHeartbeat();
                    try {
                        Thread.sleep(xiPuSDKHBP.getIntervalMillis());
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop and leaves the status off for any other loop
                        // sharing this instance.
                        mRunning = false;
                    }
                }
            }
        });
    }
}
