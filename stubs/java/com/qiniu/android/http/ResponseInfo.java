// Stand-in for Qiniu Android SDK (ResponseInfo): the outcome of an upload: statusCode 200 and no error
// when stored; else the stand-in server's code and message, or -1 and the exception when unreachable.
package com.qiniu.android.http;

public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: statusCode:" + statusCode + ", error:" + error + "}";
    }
}
