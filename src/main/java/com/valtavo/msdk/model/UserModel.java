/*
 * Carries a logged-in account's credentials, identifiers, token and two flags. ParamUtil keeps one
 * as the current user and writes or reads lists of them as stored JSON with fastjson. The two
 * boolean flags have underscore names, so annotations fix their JSON names.
 */
package com.valtavo.msdk.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录用户（userentity）
 */
public class UserModel {
    private String username;
    private String password;
    private String sign;
    private String openid;
    private String accesstoken;
    private String times;
    private String phone;
    private boolean is_newuser;
    private boolean is_report;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The getter is not named in bean style, so this annotation gives it the JSON key is_newuser
     * when fastjson writes the object; setIs_newuser takes the value back when reading.
     */
    @JSONField(name = "is_newuser")
    public boolean is_newuser() {
        return is_newuser;
    }

    public void setIs_newuser(boolean is_newuser) {
        this.is_newuser = is_newuser;
    }

    @JSONField(name = "is_report")
    public boolean is_report() {
        return is_report;
    }

    public void setIs_report(boolean is_report) {
        this.is_report = is_report;
    }

    @Override
    public String toString() {
        // Only username and openid are printed, which keeps the password, sign and access token
        // out of any log line built from this object.
        return "UserModel{username='" + username + "', openid='" + openid + "'}";
    }
}
