/*
 * Gives script code static entry points to call through the Java bridge, each passing straight to
 * the current MainActivity or to the crash-report library. The activity forwarders read
 * MainActivity.getInstance(), so a call made before the activity's onCreate finds null and throws.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdkdemo.MainActivity;

import java.util.Map;

public class SdkManager {
    public static void sdkLogin(){
        MainActivity.getInstance().sdkLogin();
    }
    public static void sdkCreateRole(String roleStr){
        MainActivity.getInstance().sdkCreateRole(roleStr);
    }
    public static void sdkLoginRole(String roleStr){
        MainActivity.getInstance().sdkLoginRole(roleStr);
    }
    /**
     * Callers must use the name skdUpgradeRole as written; it passes to sdkUpgradeRole.
     */
    public static void skdUpgradeRole(String roleStr){
        MainActivity.getInstance().sdkUpgradeRole(roleStr);
    }
    public static void sdkPay(int priceId,String roleStr,String name){
        MainActivity.getInstance().sdkPay(priceId,roleStr,name);
    }
    public static void sdkLogout(){
        MainActivity.getInstance().sdkLogout();
    }
    public static void print(String string){
        MainActivity.getInstance().showToast(string);
    }

    public static void initSDK(Context context,String appID) {
        // The application context is passed rather than the given context itself.
        CrashReport.initCrashReport(context.getApplicationContext(), appID, false); // 初始化SDK
    }

    public static void showMenu(){
        XiPuSDK.getInstance().showBallMenu(MainActivity.getInstance(), 104);
    }

    /**
     * 上报错误或异常。
     */
    public static void postException(
            int category,String errorType, String errorMessage, String errorStack) {
        // The short form passes null extra info to the five-argument overload.
        postException(category,errorType,errorMessage,errorStack,null);
    }

    public static void postException(
            int category,String errorType, String errorMessage, String errorStack,Map<String, String> extraInfo) {
        CrashReport.postException(category,errorType,errorMessage,errorStack,extraInfo);
    }

    public static void console(String str) {
        // The text is written directly after the fixed prefix, with no separator.
        System.out.println("CrashReportInfo" + str);
    }
}
