// Stand-in for NetEase NIM AVChat (AVChatData): what a join returns. The stand-in server keeps no extra
// text with a channel, so getExtra is null.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {

    public String getExtra() {
        return null;
    }
}
