/*
 * JSONObject whose getStringDef returns an empty string for a missing key, so callers compare
 * values without null checks; the constructor still throws JSONException on malformed text.
 */
package com.valtavo.msdk.custom.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取值时缺省返回空字符串的JSONObject
 */
public class XPJSONObject extends JSONObject {

    public XPJSONObject(String json) throws JSONException {
        super(json);
    }

    public String getStringDef(String key) {
        return optString(key, "");
    }
}
