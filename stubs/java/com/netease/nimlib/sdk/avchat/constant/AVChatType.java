// Stand-in for NetEase NIM AVChat (AVChatType): the call type; the app only makes audio calls.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO
}
