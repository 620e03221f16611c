// Stand-in for the StartObj utility library (not served): debug-switchable logging.
package com.startobj.util.log;

import android.util.Log;

public class SOLogUtil {

    /** logcat 单条长度上限内的分段长度 */
    private static final int CHUNK = 3000;
    private static boolean mDebug;
    private static boolean mPrintAll;

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    /** 为 true 时长日志分段全部打印，否则只打印第一段 */
    public static void setPrintAll(boolean printAll) {
        mPrintAll = printAll;
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (!mDebug)
            return;
        String text = String.valueOf(msg);
        int i = 0;
        do {
            Log.println(priority, tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
            i += CHUNK;
        } while (mPrintAll && i < text.length());
    }
}
