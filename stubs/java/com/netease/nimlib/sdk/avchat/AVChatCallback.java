// Stand-in for NetEase NIM AVChat (AVChatCallback): the result of a channel call, on the main thread.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
