// Stand-in for NetEase NIM SDK (Observer): receives events such as online status changes.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
