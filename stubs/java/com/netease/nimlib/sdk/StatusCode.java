// Stand-in for NetEase NIM SDK (StatusCode): the online statuses the stand-in reports; they change on
// login (LOGINING, then LOGINED or UNLOGIN) and logout (UNLOGIN).
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED
}
