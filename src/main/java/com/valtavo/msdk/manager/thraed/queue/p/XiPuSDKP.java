/*
 * A single unit of queued work, run on the executor's thread.
 */
package com.valtavo.msdk.manager.thraed.queue.p;

/**
 * 队列中的一个请求
 */
public interface XiPuSDKP {

    void onRequest();
}
