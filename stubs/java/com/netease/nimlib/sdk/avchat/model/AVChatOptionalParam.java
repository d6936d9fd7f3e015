// Stand-in for NetEase NIM AVChat (AVChatOptionalParam): join options, recorded; the stand-in's channels
// are always multi-user with everyone speaking.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatOptionalParam {
    private boolean audienceRole;
    private boolean multiUser;

    public AVChatOptionalParam enableaudienceRole(boolean enable) {
        audienceRole = enable;
        return this;
    }

    public AVChatOptionalParam enableMultiUser(boolean enable) {
        multiUser = enable;
        return this;
    }
}
