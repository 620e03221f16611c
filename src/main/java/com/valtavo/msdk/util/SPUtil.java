/*
 * Keeps the SDK's key-value settings in one private SharedPreferences file named by
 * XiPuConfigInfo.SDK_SP_NAME. The instance methods put and get choose the typed setter or getter
 * from the runtime type of the value or default. They use the static mSp, so init must run before
 * them. The static helpers open the same file through the application context on every call, so
 * they work without init and see the same data.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.msdk.config.XiPuConfigInfo;

/**
 * SDK的SharedPreferences存储
 */
public class SPUtil {
    private static SPUtil mInstance;
    /**
     * Set only by init; until then it is null and put or get cannot run.
     */
    private static SharedPreferences mSp;

    public static void init(Context context) {
        mSp = sp(context);
    }

    public static SPUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SPUtil();
        }
        return mInstance;
    }

    static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every other type, Float included, is stored as its text, so a null value is stored
            // as the string "null" and comes back from get as a String.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public Object get(String key, Object def) {
        if (def instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return mSp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return mSp.getLong(key, (Long) def);
        }
        // A String or null default reads a string. A Float default also lands here, so a stored
        // "1.5" comes back as the String "1.5".
        return mSp.getString(key, def == null ? null : String.valueOf(def));
    }

    // 同意隐私政策后置为 false，不再显示
    public static void setShowPolicy(Context context, boolean show) {
        sp(context).edit().putBoolean(XiPuConfigInfo.SP_ISSHOWPOLICY, show).apply();
    }

    public static boolean isShowPolicy(Context context) {
        return sp(context).getBoolean(XiPuConfigInfo.SP_ISSHOWPOLICY, true);
    }

    public static void setDeviceId(Context context, String deviceId) {
        sp(context).edit().putString(XiPuConfigInfo.SP_DERVICE_ID, deviceId).apply();
    }

    // 绑定手机号“不再提醒”的时间（毫秒），0 为未设置
    public static long getNotRemindBindPhone(Context context, String username) {
        // The key is the constant followed by the username, so each user has an entry; with no
        // entry the result is 0.
        return sp(context).getLong(XiPuConfigInfo.SP_NOTREMIND_BINDPHONE + username, 0);
    }

    public static void removeNotRemindBindPhone(Context context, String username) {
        sp(context).edit().remove(XiPuConfigInfo.SP_NOTREMIND_BINDPHONE + username).apply();
    }
}
