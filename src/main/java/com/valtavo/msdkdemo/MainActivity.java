/*
 * Hosts the game inside a Cocos2d-x activity and links it to the mobile SDK in both directions.
 * Script code calls the public sdk* methods through SdkManager, and these pass login, role, pay
 * and logout requests on to the SDK. The SDK callbacks registered in onCreate run JavaScript on
 * the GL thread to hand login, account-switch and payment results back to the script side. Role
 * requests share one mutable RoleModel, which is overwritten from JSON before each call. Each
 * lifecycle callback is passed to the SDK after the superclass call.
 */
package com.valtavo.msdkdemo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.startobj.util.string.SOStringUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.HashMap;

import org.cocos2dx.javascript.SdkManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

//游戏主activity
public class MainActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared, so the static forwarders in SdkManager reach the live
     * activity; it is null until onCreate runs.
     */
    private static MainActivity _instance;

    /**
     * Shared by all role and pay calls, so each call replaces the fields the previous call left.
     */
    private RoleModel mRoleEntity;

    //android6.0及以上系统需要主动申请的权限
    private String[] grantPermission = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static MainActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
         // Crash reporting starts before anything else in onCreate.
         SdkManager.initSDK(MainActivity.this,"YOUR_BUGLY_APP_ID");
        // The shared role must exist before any sdk* method hands it to jsonToRoleObject.
        initData();
        //设置开屏LOGO界面的持续时长为7s
        XiPuSDK.getInstance().welcome(this, 7);
        //初始化,提前
        XiPuSDK.getInstance().init(this, new XiPuSDKCallback() {
            //登录成功，并通知游戏
            //openid 用户取得唯一ID, sign 登录的签名 ，timestamp 时间戳，is_newuser是否是新用户，identity_status用户实名状态
            @Override
            public void loginSuccess(final HashMap<String, Object> map) {
                // Each get assumes its key is present; a missing key makes toString throw
                // NullPointerException inside the callback.
                final String sign = map.get("sign").toString();
                final String mOpenid = map.get("openid").toString();
                final String timestamp = map.get("timestamp").toString();
                Boolean newUser = Boolean.parseBoolean(map.get("is_newuser").toString());
                final String mIdentity_status = map.get("identity_status").toString();
                // Both sides are in seconds. For example, a timestamp of 1000 with the clock at
                // 1400 gives 400, which is above the 300-second limit, so the login is dropped and
                // the script side is never told.
                long timeBetween = Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000);
                if (timeBetween > 5 * 60) {//防止延时攻击
                    return;//非法登陆
                }
                // The expected signature is the MD5 of openid, timestamp and the shared key joined
                // by '&'. For example, openid abc and timestamp 1000 give "abc&1000&" followed by
                // the key. The comparison ignores case, so an uppercase or lowercase hex digest
                // both match.
                String hashMessage = mOpenid + "&" + timestamp + "&" + "YOUR_LOGIN_KEY";//msdk后台设置的key
                //md5字符串
                if (!sign.equalsIgnoreCase(SOStringUtil.Md5(hashMessage))) {
                    return;//非法登陆
                }

                // kid comes from the SDK's common parameters and is handed to the script through
                // the nativeSdkLoginSuccessChangeImei function.
                final String kid = ParamUtil.getCommonParams(MainActivity.this).get("kid");
                // Cocos2d-x JavaScript must be evaluated on the GL thread, so the script calls are
                // posted there.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // openid, timestamp and identity status go into the calls unquoted, as
                        // literal arguments, while sign and kid are wrapped in double quotes as
                        // strings.
                        final String str = "cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeOpenId" + "(" + mOpenid + ")";
                        final String strTimeStamp = "cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeTimestamp" + "(" + timestamp + ")";
                        final String strSign = "cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeSign" + "(" + "\"" + sign + "\"" + ")";
                        final String strIdentity_status = "cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeIdentity_status" + "(" + mIdentity_status + ")";
                        final String strKid = "cc[\"SdkProxy\"].nativeSdkLoginSuccessChangeImei" + "(" + "\"" + kid + "\"" + ")";
                        Cocos2dxJavascriptJavaBridge.evalString(str);
                        Cocos2dxJavascriptJavaBridge.evalString(strTimeStamp);
                        Cocos2dxJavascriptJavaBridge.evalString(strSign);
                        Cocos2dxJavascriptJavaBridge.evalString(strIdentity_status);
                        Cocos2dxJavascriptJavaBridge.evalString(strKid);
                        // Runs after the five setter calls, so the script side holds every login
                        // value by the time it is told login finished.
                        Cocos2dxJavascriptJavaBridge.evalString("cc[\"SdkProxy\"].nativeSdkLoginSuccess()");
                    }
                });
            }

            @Override
            public void changeAccount() {
                // An account change reported by the SDK becomes a logout on the script side.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String string;
                        string = "cc[\"SdkProxy\"].nativeLoginOut()";
                        Cocos2dxJavascriptJavaBridge.evalString(string);
                    }
                });
            }

            @Override
            public void exit() {
                //游戏退出，sdk会弹出确认退出对话框，确认后会回调该接口，退出游戏。
                MainActivity.this.finish();
                // finish alone would leave the process running; System.exit(0) ends it once the
                // SDK's exit dialog has been confirmed.
                System.exit(0);
            }

            @Override
            public void paySuccess() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc[\"SdkProxy\"].nativePaySuccess()");
                    }
                });
            }

            @Override
            public void payFailure(String s) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure text s is not passed on; payFailureCB is called with no
                        // arguments.
                        Cocos2dxJavascriptJavaBridge.evalString("cc[\"SdkProxy\"].payFailureCB()");
                    }
                });
            }

        }, 7, grantPermission);

        XiPuSDK.getInstance().onCreate(this, getIntent());

    }

    //#############以下为各种生命周期需要调用的接口#############
    @Override
    public void onBackPressed() {
        Log.e("s", "onBackPressed: ");
        // super is not called, so back never closes the activity directly; the SDK's exit dialog
        // leads to the exit callback above.
        XiPuSDK.getInstance().exitShow();
    }


    @Override
    protected void onStart() {
        super.onStart();
        XiPuSDK.getInstance().onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XiPuSDK.getInstance().onRestart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        XiPuSDK.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XiPuSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XiPuSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XiPuSDK.getInstance().onStop(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XiPuSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void sdkLogin() {
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login is started on the UI thread; its result arrives later through
                // loginSuccess.
                XiPuSDK.getInstance().login(MainActivity.this);
            }
        });
       
    }

    public void sdkCreateRole(String str) {
        // If the JSON fails to parse, nothing is reported to the SDK.
        if (!jsonToRoleObject(str)) return;
        XiPuSDK.getInstance().createRole(MainActivity.this, mRoleEntity);
    }

    public void sdkLoginRole(String str) {
        if (!jsonToRoleObject(str)) return;
        XiPuSDK.getInstance().loginRole(MainActivity.this, mRoleEntity);
    }

    public void sdkUpgradeRole(String str) {
        if (!jsonToRoleObject(str)) return;
        XiPuSDK.getInstance().upgradeRole(MainActivity.this, mRoleEntity);
    }

    /**
     * payId and productName go straight to the SDK, while the role data comes from the same JSON
     * parsing the role reports use.
     */
    public void sdkPay(int payId, String str, String productName) {
        if (!jsonToRoleObject(str)) return;
        XiPuSDK.getInstance().pay(MainActivity.this, mRoleEntity, payId, productName);
    }

    public void showToast(String str) {
        Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
    }

    public void sdkLogout() {
        // The SDK is logged out first, then the script's login proxy gets loginOut(true) on the GL
        // thread.
        XiPuSDK.getInstance().logout();
        runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String string = "ProxyMgr.Instance.LoginProxy.loginOut(true)";
                    Cocos2dxJavascriptJavaBridge.evalString(string);
                }
            });

    }

    public void sdkToast(String str) {
        Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Default role values, used until the first successful jsonToRoleObject call replaces them.
     */
    private void initData() {
        mRoleEntity = new RoleModel();
        mRoleEntity.setServerid("-1");
        mRoleEntity.setServername("Demo服");
        mRoleEntity.setRoleid("3");
        mRoleEntity.setRolename("Demo");
        mRoleEntity.setRolelevel("3");
        mRoleEntity.setViplevel("10");
        mRoleEntity.setRemainder("111");
    }

    /** 解析失败时返回 false，调用方不再上报或支付（未完整解析的角色信息不可用） */
    private boolean jsonToRoleObject(String jsonStr) {

        // getString throws JSONException for any missing key, so all seven keys are required.
        // Fields set before the missing key stay changed: JSON without rolename leaves the new
        // serverid, servername and roleid alongside the old remaining fields.
        try {
            JSONObject obj = new JSONObject(jsonStr);
            mRoleEntity.setServerid(obj.getString("serverid"));
            mRoleEntity.setServername(obj.getString("servername"));
            mRoleEntity.setRoleid(obj.getString("roleid"));
            mRoleEntity.setRolename(obj.getString("rolename"));
            mRoleEntity.setRolelevel(obj.getString("rolelevel"));
            mRoleEntity.setViplevel(obj.getString("viplevel"));
            mRoleEntity.setRemainder(obj.getString("remainder"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
