/*
 * Keeps the SDK's background executors as lazily created static pools behind a singleton, and runs
 * the jobs that use them. An identity job ticks about once a second, counts ticks per user in
 * SPUtil and opens the forced identity URL at 3600. The loop runs while the shared ParamUtil flag
 * stays set. The heartbeat manager and the request-queue manager are each created when first
 * needed and handed an executor to run their work on. onDestroy shuts every pool down and nulls
 * it, so a later getter or run call builds a fresh pool.
 */
package com.valtavo.msdk.manager.thraed;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.manager.thraed.heartbeat.m.I.XiPuSDKHBMImpl;
import com.valtavo.msdk.manager.thraed.heartbeat.m.XiPuSDKHBM;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;
import com.valtavo.msdk.manager.thraed.queue.m.I.XiPuSDKMImpl;
import com.valtavo.msdk.manager.thraed.queue.m.XiPuSDKM;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */

public class XiPuThreadManager {

    private static final String TAG = XiPuThreadManager.class.getName();

    //单例模式
    private static XiPuThreadManager mInstance;

    //线程池 Identity
    private static ExecutorService mSingleThreadPoolIdentityJob;

    //线程池 Marquee
    private static ExecutorService mSingleThreadPoolMarqueeJob;

    //定长线程池 心跳
    private static ExecutorService mFixedThreadPoolHeartbeat;

    //心跳管理类
    private static XiPuSDKHBM mXiPuSDKHBM;

    //请求队列管理类
    private static XiPuSDKM mXiPuSDKM;

    //单线程池 sdk请求队列
    private static ExecutorService mSingleThreadPoolSDKRequest;

    //可缓存线程池
    private static ExecutorService mCacheThreadPool;

    //单例模式
    public static XiPuThreadManager getInstance() {
        // Lazily creates the single instance under the class lock; the pools themselves are static
        // and shared however the instance is reached.
        if (mInstance == null) {
            synchronized (XiPuThreadManager.class) {
                if (mInstance == null) {
                    mInstance = new XiPuThreadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获得线程池Identity
     */
    public ExecutorService getSinglePoolThreadForIdentityJob() {
        // A single-thread executor runs jobs one after another, so a second identity job waits
        // until the first loop ends.
        if (mSingleThreadPoolIdentityJob == null) {
            mSingleThreadPoolIdentityJob = Executors.newSingleThreadExecutor();
        }
        return mSingleThreadPoolIdentityJob;
    }

    /**
     * 获得线程池Marquee
     */
    public ExecutorService getSinglePoolThreadForMarqueeJob() {
        // Recreated on the next call after onDestroy has nulled it.
        if (mSingleThreadPoolMarqueeJob == null) {
            mSingleThreadPoolMarqueeJob = Executors.newSingleThreadExecutor();
        }
        return mSingleThreadPoolMarqueeJob;
    }

    /**
     * 获得可缓存线程池
     */
    public ExecutorService getCachePoolThread() {
        // A cached pool starts threads on demand and reuses idle ones.
        if (mCacheThreadPool == null) {
            mCacheThreadPool = Executors.newCachedThreadPool();
        }
        return mCacheThreadPool;
    }

    /**
     * 定时器
     */
    public void startIdentityTimedJob() {
        SOLogUtil.d(TAG, "startIdentityTimedJob()");
        // The flag is set before the login check, so it reads true even when no job is submitted.
        ParamUtil.setIsRunIdentityJob(true);
        if (ParamUtil.getUserModel() != null) {
            Runnable identityJob = new Runnable() {
                public void run() {
                    // The loop ends when checkIdentityTime or onDestroy clears the flag, or when
                    // an exception here does. shutdownNow in onDestroy interrupts the sleep, which
                    // lands in the catch and clears the flag.
                    while (ParamUtil.isIsRunIdentityJob()) {
                        try {
                            checkIdentityTime();
                            // Each pass adds one to the stored count, so the count roughly tracks
                            // seconds of running time.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ParamUtil.setIsRunIdentityJob(false);
                        }
                    }
                }
            };
            getInstance().getSinglePoolThreadForIdentityJob().execute(identityJob);
        }
    }

    /**
     * 检查是否需要强制跳转实名认证
     */
    private void checkIdentityTime() {
        // The key joins a fixed prefix with the user's openid, so each user keeps a separate
        // count, and a missing key reads as 0. For example, a stored 3599 is written back as 3600,
        // and the next pass reads 3600 and opens the URL.
        int identityTime = (int) SPUtil.getInstance().get("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), 0);
        if (identityTime >= 3600) {//一个小时后强制跳转实名认证
            // The count is not reset, so a later start for the same user opens the URL again on
            // the first pass.
            XiPuUtil.openUrl(XiPuUtil.mActivity, ParamUtil.getConfigModel().getForce_identity_url(), false);
            ParamUtil.setIsRunIdentityJob(false);
        } else {
            SPUtil.getInstance().put("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), identityTime + 1);
        }
    }

    /**
     * sdk运行心跳
     */
    public void runSDKHeartbeat(XiPuSDKHBP xiPuSDKHBP) {
        // Any exception in setup is swallowed without a log.
        try {
            if (mFixedThreadPoolHeartbeat == null) {
                mFixedThreadPoolHeartbeat = Executors.newFixedThreadPool(1);//定长线程池
            }
            // The heartbeat starts only once. While mXiPuSDKHBM is set, further calls do nothing,
            // even with different parameters.
            if (mXiPuSDKHBM == null) {
                mXiPuSDKHBM = new XiPuSDKHBMImpl();
                mXiPuSDKHBM.onSDKHeartBeatStatus(true);
                mXiPuSDKHBM.onRunSDKHeartBeat(mFixedThreadPoolHeartbeat, xiPuSDKHBP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 停止sdk心跳
     */
    public void stopSDKHeartbeat() {
        try {
            // If the heartbeat never started, mXiPuSDKHBM is null, and the resulting exception is
            // swallowed, leaving both fields unchanged.
            mXiPuSDKHBM.onSDKHeartBeatStatus(false);
            // shutdown rejects new tasks, then shutdownNow interrupts the heartbeat task that is
            // running.
            mFixedThreadPoolHeartbeat.shutdown();
            mFixedThreadPoolHeartbeat.shutdownNow();
            // Clearing both fields lets the next runSDKHeartbeat build a new pool and manager.
            mXiPuSDKHBM = null;
            mFixedThreadPoolHeartbeat = null;
        } catch (Exception e) {
        }
    }

    /**
     * 创建或获得 请求队列
     */
    public XiPuSDKM getSDKRequestQueue() {
        // runSDKRequestThread uses this same field, so both calls work on one queue.
        if (mXiPuSDKM != null) {
            return mXiPuSDKM;
        } else {
            mXiPuSDKM = new XiPuSDKMImpl();
            return mXiPuSDKM;
        }
    }

    /**
     * 运行sdk请求队列
     */
    public void runSDKRequestThread(XiPuSDKP xiPuSDKP) {
        if (mSingleThreadPoolSDKRequest == null) {//单线程池
            mSingleThreadPoolSDKRequest = Executors.newSingleThreadExecutor();
        }
        // Each call hands the same queue the same single-thread executor together with the new
        // request parameter.
        if (mXiPuSDKM == null) {//创建请求队列
            mXiPuSDKM = new XiPuSDKMImpl();
        }
        //在子线程中执行请求队列
        mXiPuSDKM.onRunSDKRequestQueue(mSingleThreadPoolSDKRequest, xiPuSDKP);
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        try {
            // Each pool is stopped and nulled only if it exists, so onDestroy can run more than
            // once.
            if (mFixedThreadPoolHeartbeat != null) {
                mFixedThreadPoolHeartbeat.shutdown();
                mFixedThreadPoolHeartbeat.shutdownNow();
                mFixedThreadPoolHeartbeat = null;
            }
            if (mXiPuSDKHBM != null) {
                mXiPuSDKHBM.onSDKHeartBeatStatus(false);
                mXiPuSDKHBM = null;
            }
            // Clearing the flag also ends the identity loop at its next check, even if the
            // interrupt below misses it.
            ParamUtil.setIsRunIdentityJob(false);
            if (mSingleThreadPoolIdentityJob != null) {
                mSingleThreadPoolIdentityJob.shutdown();
                mSingleThreadPoolIdentityJob.shutdownNow();
                mSingleThreadPoolIdentityJob = null;
            }
            if (mSingleThreadPoolMarqueeJob != null) {
                mSingleThreadPoolMarqueeJob.shutdown();
                mSingleThreadPoolMarqueeJob.shutdownNow();
                mSingleThreadPoolMarqueeJob = null;
            }
            if (mSingleThreadPoolSDKRequest != null) {
                mSingleThreadPoolSDKRequest.shutdown();
                mSingleThreadPoolSDKRequest.shutdownNow();
                mSingleThreadPoolSDKRequest = null;
            }
            if (mCacheThreadPool != null) {
                mCacheThreadPool.shutdown();
                mCacheThreadPool.shutdownNow();
                mCacheThreadPool = null;
            }
            if (mXiPuSDKM != null) {
                // The queue's status is set to false before the reference is dropped.
                mXiPuSDKM.onSDKRequestQueueStatue(false);
                mXiPuSDKM = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
