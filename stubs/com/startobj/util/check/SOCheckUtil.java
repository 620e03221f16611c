// Stand-in for the StartObj utility library (not served): input checks.
package com.startobj.util.check;

public class SOCheckUtil {

    /** 中国大陆手机号：11位，1开头，第二位3-9 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
