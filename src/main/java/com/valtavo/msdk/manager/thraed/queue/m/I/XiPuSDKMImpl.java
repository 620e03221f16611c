/*
 * Submits each request to the given executor while a volatile switch is on. The switch is checked
 * both at submit time and again when the task runs.
 */
package com.valtavo.msdk.manager.thraed.queue.m.I;

import com.valtavo.msdk.manager.thraed.queue.m.XiPuSDKM;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;

import java.util.concurrent.ExecutorService;

public class XiPuSDKMImpl implements XiPuSDKM {

    // false: 丢弃之后的请求（包括已排队未执行的）
    private volatile boolean mStatus = true;

    public XiPuSDKMImpl() {
    }

    @Override
    public void onRunSDKRequestQueue(ExecutorService executorService, final XiPuSDKP xiPuSDKP) {
        // While off, nothing is submitted at all.
        if (!mStatus) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The second check makes a switch-off also skip tasks queued but not yet started;
                // a request already running is not stopped.
                if (mStatus) {
                    xiPuSDKP.onRequest();
                }
            }
        });
    }

    @Override
    public void onSDKRequestQueueStatue(boolean status) {
        mStatus = status;
    }
}
