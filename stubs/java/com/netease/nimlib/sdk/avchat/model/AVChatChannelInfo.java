// Stand-in for NetEase NIM AVChat (AVChatChannelInfo): what creating a channel returns.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
    private final String channelName;
    private final String extra;

    public AVChatChannelInfo(String channelName, String extra) {
        this.channelName = channelName;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "AVChatChannelInfo{channelName=" + channelName + ", extra=" + extra + "}";
    }
}
