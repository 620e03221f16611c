// Stand-in for the StartObj utility library (not served): HTTP GET client with main-thread callbacks.
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SOHttpConnection {

    private static final int TIMEOUT = 15000;

    public static void get(Context context, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    String query = params.getParamsStr();
                    String url = params.getUrl();
                    if (query.length() > 0)
                        url += (url.contains("?") ? "&" : "?") + query;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    try {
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
