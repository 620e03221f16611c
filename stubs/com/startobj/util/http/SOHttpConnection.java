// Stand-in for the StartObj utility library (not served): HTTP GET/POST client with main-thread callbacks.
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SOHttpConnection {

    private static final int TIMEOUT = 15000;

    public static void get(Context context, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        request(false, params, callBack);
    }

    /** 参数放在表单正文（application/x-www-form-urlencoded）里，不进地址 */
    public static void post(Context context, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        request(true, params, callBack);
    }

    private static void request(final boolean post, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    String query = params.getParamsStr();
                    String url = params.getUrl();
                    if (!post && query.length() > 0)
                        url += (url.contains("?") ? "&" : "?") + query;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    try {
                        if (post) {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(query.getBytes("UTF-8"));
                            out.close();
                        }
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK)
                            body = read(conn.getInputStream());
                        else
                            error = new SOCallBack.CodeErrorException(code, conn.getResponseMessage());
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    error = e;
                }
                final String result = body;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failure instanceof SOCallBack.CodeErrorException)
                                callBack.onCodeError((SOCallBack.CodeErrorException) failure);
                            else if (failure != null)
                                callBack.onHttpError(failure, false);
                            else
                                callBack.onSuccess(result);
                        } finally {
                            callBack.onFinished();
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
