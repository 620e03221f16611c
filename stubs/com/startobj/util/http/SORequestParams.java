// Stand-in for the StartObj utility library (not served): request URL with its parameters.
package com.startobj.util.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SORequestParams {

    private final String mUrl;
    private final HashMap<String, String> mParams;

    public SORequestParams(String url, HashMap<String, String> params) {
        mUrl = url;
        mParams = params;
    }

    public String getUrl() {
        return mUrl;
    }

    /** k=v&k2=v2，UTF-8 URL 编码 */
    public String getParamsStr() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }
}
