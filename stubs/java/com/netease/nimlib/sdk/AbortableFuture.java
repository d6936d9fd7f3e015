// Stand-in for NetEase NIM SDK (AbortableFuture): what AuthService.login returns; the caller sets the callback.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
