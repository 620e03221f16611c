/*
 * Central static store for the SDK: config from xp_config.properties in assets, common request
 * parameters, permission lists, server-sent models and login state, plus the saved account list in
 * SharedPreferences. loadConfig must run first, because it sets the application context used by
 * the account list and the permission scan and fills the properties every config getter reads.
 * Config getters trim values and fall back to empty strings. Saved accounts are cached in memory
 * after the first read and written back as a fastjson array on every change.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.alibaba.fastjson.JSON;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.PolicyModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.permission.PermissionsChecker;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * SDK参数：assets/xp_config.properties 的配置、公共参数、登录状态与已保存账号
 */
public class ParamUtil {
    private static final String TAG = ParamUtil.class.getName();
    private static final String CONFIG_FILE = "xp_config.properties";

    /**
     * Application context set by loadConfig; while it is still null, getUserModelList returns an
     * empty list.
     */
    private static Context mContext;
    private static final Properties mConfig = new Properties();
    /**
     * Starts at 0 and holds whatever setScreenType last stored; nothing here interprets it.
     */
    private static int mScreenType;
    /**
     * Permissions marked as required through setNeedPermissionList; getPermissionList leaves these
     * out of its scan.
     */
    private static List<String> mNeedPermissionList = new ArrayList<>();

    private static ConfigModel mConfigModel;
    private static PolicyModel mPolicyModel;
    private static UserModel mUserModel;
    /**
     * Lazily loaded cache of saved accounts: null means not read yet, and the next
     * getUserModelList fills it from preferences.
     */
    private static List<UserModel> mUserModelList;
    private static List<BallMenuModel> mMenuModelList;
    private static AnnouncementModel mAnnouncementModel;
    private static MarqueeModel mMarqueeModel;
    private static RoleModel mLoginRoleEntity;
    private static String mNeedIdentity;
    private static String mForceIdentity;
    private static String mIdentityStatus;
    private static String mNeedBind;
    private static String mShowIdentity;
    private static boolean mIsStart;
    private static boolean mIsActivate;
    /**
     * Volatile, so a change made on one thread is seen by other threads reading the flag.
     */
    private static volatile boolean mIsRunIdentityJob;

    // ==================== 配置 ====================

    public static void loadConfig(Context context) {
        mContext = context.getApplicationContext();
        // Drops the account cache so that the next read comes from preferences again.
        mUserModelList = null;
        // Cleared before loading, so keys removed from the file do not linger after a reload.
        mConfig.clear();
        try {
            InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(CONFIG_FILE), "UTF-8");
            mConfig.load(reader);
            reader.close();
        } catch (Exception e) {
            // A missing or unreadable file leaves the properties empty; every config getter then
            // returns an empty string and every switch reads false.
            SOLogUtil.e(TAG, "loadConfig() Exception: " + e.getMessage());
        }
    }

    public static String getConfigValue(String key) {
        // Missing keys become an empty string and surrounding spaces are removed, e.g. app_id= 123
        // gives 123.
        return mConfig.getProperty(key, "").trim();
    }

    private static boolean isOn(String key) {
        // parseBoolean is true only for true in any letter case; yes, 1 or a missing key all give
        // false.
        return Boolean.parseBoolean(getConfigValue(key));
    }

    public static String getCurrentMediaType() {
        return getConfigValue("media_type");
    }

    public static boolean isUseBaiDu() {
        return isOn("use_baidu");
    }

    public static boolean isUseUC() {
        return isOn("use_uc");
    }

    public static boolean isUseGDT() {
        return isOn("use_gdt");
    }

    public static boolean isUseJrtt() {
        return isOn("use_jrtt");
    }

    public static boolean isUseKS() {
        return isOn("use_ks");
    }

    public static boolean isUseSplash() {
        return isOn("use_splash");
    }

    public static String getAppID() {
        return getConfigValue("app_id");
    }

    public static String getAppsecret() {
        return getConfigValue("app_secret");
    }

    public static String getChannel() {
        return getConfigValue("channel");
    }

    public static String getPlatform() {
        return XiPuConfigInfo.PLATFORM;
    }

    public static String getJrttAid() {
        return getConfigValue("jrtt_aid");
    }

    public static String getJrttAppName() {
        return getConfigValue("jrtt_appname");
    }

    public static String getJrttChannel() {
        return getConfigValue("jrtt_channel");
    }

    public static String getUCAppId() {
        return getConfigValue("uc_appid");
    }

    public static String getUCAppName() {
        return getConfigValue("uc_appname");
    }

    public static String getUCAppChannel() {
        return getConfigValue("uc_channel");
    }

    public static int getScreenType() {
        return mScreenType;
    }

    public static void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    // 本机无OAID服务（见 OaidHelper），取不到时为空
    public static String getOaid() {
        return "";
    }

    public static String getIP() {
        try {
            // Returns the first non-loopback address whose raw form is four bytes, i.e. IPv4,
            // scanning interfaces in the order the system lists them; if none is found or an error
            // occurs, the result is an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getIP() Exception: " + e.getMessage());
        }
        return "";
    }

    // 公共请求参数，kid 为本机生成一次后保存的设备标识
    public static HashMap<String, String> getCommonParams(Context context) {
        SharedPreferences sp = SPUtil.sp(context);
        String kid = sp.getString(XiPuConfigInfo.SP_KID, null);
        if (kid == null) {
            // Generated once as a random UUID with the dashes removed (32 hex characters) and then
            // stored, so later calls and restarts reuse it until app data is cleared.
            kid = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value for the next read.
            sp.edit().putString(XiPuConfigInfo.SP_KID, kid).apply();
        }
        // A fresh map on each call, so callers can add their own keys without affecting other
        // callers.
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("platform", getPlatform());
        params.put("sdk_version", XiPuConfigInfo.SDK_VERSION);
        params.put("channel", getChannel());
        return params;
    }

    // ==================== 权限 ====================

    public static PermissionsChecker getPermissionsChecker(Activity activity) {
        return new PermissionsChecker(activity);
    }

    public static void setNeedPermissionList(String[] permissions) {
        // Copies the array into a new list; null clears the list instead of failing.
        mNeedPermissionList = permissions == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(permissions));
    }

    public static List<String> getNeedPermissionList() {
        return mNeedPermissionList;
    }

    // 清单中声明的其它危险权限
    public static List<String> getPermissionList() {
        List<String> list = new ArrayList<>();
        try {
            PackageManager pm = mContext.getPackageManager();
            String[] requested = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests none, and the loop then runs
            // over an empty array.
            for (String permission : requested == null ? new String[0] : requested) {
                // Permissions already in the required list are skipped so they are not listed
                // twice.
                if (mNeedPermissionList.contains(permission)) {
                    continue;
                }
                // Names the system does not know throw NameNotFoundException and are skipped
                // without stopping the rest of the scan.
                try {
                    // Only permissions with dangerous protection are kept, e.g. a camera
                    // permission stays while internet access drops out.
                    if (pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } catch (Exception e) {
            // Any other failure, including mContext still being null, is logged, and the entries
            // gathered before it are returned.
            SOLogUtil.e(TAG, "getPermissionList() Exception: " + e.getMessage());
        }
        return list;
    }

    // ==================== 服务端配置 ====================

    public static ConfigModel getConfigModel() {
        // Server-sent models are plain references: set replaces the old one, and get returns null
        // until a value has been set.
        return mConfigModel;
    }

    public static void setConfigModel(ConfigModel configModel) {
        mConfigModel = configModel;
    }

    public static PolicyModel getPolicyModel() {
        return mPolicyModel;
    }

    public static void setPolicyModel(PolicyModel policyModel) {
        mPolicyModel = policyModel;
    }

    // ==================== 登录状态 ====================

    public static UserModel getUserModel() {
        return mUserModel;
    }

    public static void setUserModel(UserModel userModel) {
        mUserModel = userModel;
    }

    public static String getAccessToken() {
        // Empty string when no user is logged in or the user has no token.
        return mUserModel == null || mUserModel.getAccesstoken() == null ? "" : mUserModel.getAccesstoken();
    }

    public static List<UserModel> getUserModelList() {
        if (mUserModelList == null) {
            mUserModelList = new ArrayList<>();
            if (mContext != null) {
                // Saved accounts are stored as one JSON array string under SP_ACCOUNT.
                String json = SPUtil.sp(mContext).getString(XiPuConfigInfo.SP_ACCOUNT, null);
                if (json != null) {
                    mUserModelList.addAll(JSON.parseArray(json, UserModel.class));
                }
            }
        }
        return mUserModelList;
    }

    public static void setUserModelList(Context context, List<UserModel> list) {
        // Caches a copy, so later changes to the caller's list do not reach the cache, then writes
        // the whole list back as JSON.
        mUserModelList = new ArrayList<>(list);
        SPUtil.sp(mContext).edit().putString(XiPuConfigInfo.SP_ACCOUNT, JSON.toJSONString(mUserModelList)).apply();
    }

    // 保存当前账号到账号列表末尾（同名账号只保留最新）
    public static void saveUserEntityList(Context context) {
        // With no current user there is nothing to save, and the stored list stays as it is.
        if (mUserModel == null) {
            return;
        }
        List<UserModel> list = new ArrayList<>();
        for (UserModel model : getUserModelList()) {
            // Entries with the current username are dropped and the current user is appended, e.g.
            // saved a, b, c with current user b becomes a, c, b.
            if (!model.getUsername().equals(mUserModel.getUsername())) {
                list.add(model);
            }
        }
        list.add(mUserModel);
        setUserModelList(context, list);
    }

    public static List<BallMenuModel> getMenuModelList() {
        return mMenuModelList;
    }

    public static void setMenuModelList(List<BallMenuModel> list) {
        mMenuModelList = list;
    }

    public static AnnouncementModel getAnnouncementModel() {
        return mAnnouncementModel;
    }

    public static void setAnnouncementModel(AnnouncementModel announcementModel) {
        mAnnouncementModel = announcementModel;
    }

    public static MarqueeModel getMarqueeModel() {
        return mMarqueeModel;
    }

    public static void setMarqueeModel(MarqueeModel marqueeModel) {
        mMarqueeModel = marqueeModel;
    }

    public static void setLoginRoleEntity(RoleModel roleModel) {
        mLoginRoleEntity = roleModel;
    }

    /**
     * Identity and binding flags are kept as strings exactly as they were set, and are null until
     * set.
     */
    public static String getNeedIdentity() {
        return mNeedIdentity;
    }

    public static void setNeedIdentity(String needIdentity) {
        mNeedIdentity = needIdentity;
    }

    public static String getForceIdentity() {
        return mForceIdentity;
    }

    public static void setForceIdentity(String forceIdentity) {
        mForceIdentity = forceIdentity;
    }

    public static String getIdentityStatus() {
        return mIdentityStatus;
    }

    public static void setIdentityStatus(String identityStatus) {
        mIdentityStatus = identityStatus;
    }

    public static String getNeedBind() {
        return mNeedBind;
    }

    public static void setNeedBind(String needBind) {
        mNeedBind = needBind;
    }

    public static String getShowIdentity() {
        return mShowIdentity;
    }

    public static void setShowIdentity(String showIdentity) {
        mShowIdentity = showIdentity;
    }

    public static boolean isStart() {
        return mIsStart;
    }

    public static void setIsStart(boolean isStart) {
        mIsStart = isStart;
    }

    public static void setIsActivate(boolean isActivate) {
        mIsActivate = isActivate;
    }

    public static boolean isIsRunIdentityJob() {
        return mIsRunIdentityJob;
    }

    public static void setIsRunIdentityJob(boolean isRunIdentityJob) {
        mIsRunIdentityJob = isRunIdentityJob;
    }
}
