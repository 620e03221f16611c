// Stand-in for the StartObj utility library (not served): reader of the server's JSON envelope.
package com.startobj.util.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SOJsonMapper {

    /** {"errcode":0,"msg":"...","data":{...}} -> [msg, data JSON, errcode] */
    public static String[] fromJson(String json) throws JSONException, SOServertReturnErrorException {
        JSONObject envelope = new JSONObject(json);
        int errcode = envelope.getInt("errcode");
        String msg = envelope.optString("msg");
        if (errcode != 0)
            throw new SOServertReturnErrorException(msg);
        Object data = envelope.opt("data");
        String dataStr = data == null || data == JSONObject.NULL ? "{}" : data.toString();
        return new String[]{msg, dataStr, String.valueOf(errcode)};
    }
}
