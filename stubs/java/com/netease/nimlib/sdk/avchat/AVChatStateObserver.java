// Stand-in for NetEase NIM AVChat (AVChatStateObserver): channel events; the stand-in calls onJoinedChannel,
// onCallEstablished, onUserJoined, onUserLeave and onLeaveChannel (see AVChatManager), the rest never.
package com.netease.nimlib.sdk.avchat;

public interface AVChatStateObserver {
    void onTakeSnapshotResult(String account, boolean success, String file);

    void onConnectionTypeChanged(int netType, int i1);

    void onLocalRecordEnd(String[] files, int event);

    void onFirstVideoFrameAvailable(String account);

    void onVideoFpsReported(String account, int fps);

    void onJoinedChannel(int code, String audioFile, String videoFile);

    void onLeaveChannel();

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onProtocolIncompatible(int status);

    void onDisconnectServer();

    void onNetworkQuality(String account, int quality);

    void onCallEstablished();

    void onDeviceEvent(String s, int code, String desc);
}
