/*
 * Holds the SDK's HTTP helpers: a blocking image download, an async request that unpacks the
 * response body to its data part, a blocking GET that returns the body text, and a fire-and-forget
 * report. report runs requestSync on the SDK request thread, so reports go out one at a time.
 * createRandomAccount is built on request.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络工具
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getName();
    private static NetworkUtil mInstance;

    public static NetworkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkUtil();
        }
        return mInstance;
    }

    // 同步下载图片，失败返回 null
    public Bitmap getHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts; a timeout throws, and the method then returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // as the result.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is closed on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 获取随机账号密码
    public void createRandomAccount(Activity activity, final XiPuRandomAccountCallback callback) {
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        request(activity, XiPuConfigInfo.CREATE_RANDOM_ACCOUNT, params, new DataCallback() {
            @Override
            public void onData(String data) throws Exception {
                XPJSONObject json = new XPJSONObject(data);
                // Reads the username and password fields from the data part of the response.
                callback.onSuccess(json.getStringDef("username"), json.getStringDef("password"));
            }

            @Override
            public void onError(String message) {
                callback.onFailed(message);
            }
        });
    }

    // 异步请求SDK接口，在主线程回调响应信封中的 data
    public void request(Activity activity, String url, HashMap<String, String> params, final DataCallback callback) {
        SOHttpConnection.get(activity, new SORequestParams(url, params), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    // SOJsonMapper splits the body and element 1 is passed on; a parse failure and
                    // an exception thrown by the caller's onData both end up in onError.
                    callback.onData(SOJsonMapper.fromJson(body)[1]);
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                // Network errors and server-code errors reach onError with only the exception
                // message, which may be null.
                callback.onError(e.getMessage());
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 同步GET请求，返回响应内容（在工作线程调用）
    public String requestSync(String url, HashMap<String, String> params) throws IOException {
        SORequestParams request = new SORequestParams(url, params);
        // The query string is appended to the URL, so all parameters travel in the GET request
        // line.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl() + "?" + request.getParamsStr()).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the stream in 4 KB chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    // 上报数据，经SDK请求队列按顺序逐个发出
    public void report(final String url, final HashMap<String, String> params) {
        XiPuThreadManager.getInstance().runSDKRequestThread(new XiPuSDKP() {
            @Override
            public void onRequest() {
                try {
                    // The response is only logged; callers of report never see it.
                    SOLogUtil.d(TAG, url + " -> " + requestSync(url, params));
                } catch (Exception e) {
                    // Failures are logged and dropped, with no retry.
                    SOLogUtil.e(TAG, url + " Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * onData may throw, and request turns that into onError; onError does nothing by default, so a
     * subclass needs to override only onData.
     */
    public abstract static class DataCallback {
        public abstract void onData(String data) throws Exception;

        public void onError(String message) {
        }
    }
}
