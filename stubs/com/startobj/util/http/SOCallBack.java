// Stand-in for the StartObj utility library (not served): HTTP callback types.
package com.startobj.util.http;

public class SOCallBack {

    public interface SOCommonCallBack<T> {
        void onSuccess(T result);

        void onHttpError(Throwable e, boolean isOnCallback);

        void onCodeError(CodeErrorException e);

        void onFinished();
    }

    /** HTTP 状态码不是 200 */
    public static class CodeErrorException extends Exception {
        public CodeErrorException(int code, String message) {
            super("HTTP " + code + (message == null ? "" : " " + message));
        }
    }
}
