/*
 * Thin singleton wrappers over the NIM SDK's AVChatManager that mute the local microphone, mute
 * one remote account's audio, or switch the loudspeaker on or off.
 */
package zalviren.com.seekfish.chat;

import com.netease.nimlib.sdk.avchat.AVChatManager;

public enum AudioController {
    INSTANCE;

    //仅仅是麦克风的静音:mute:是否静音
    public void setMicIsMute(boolean mute) {
        AVChatManager.getInstance().muteLocalAudio(mute);
    }

    //仅仅是扬声器的静音:account:对方的云信id  mute 是否静音
    public void setPlayerIsMute(String account, boolean mute) {
        AVChatManager.getInstance().muteRemoteAudio(account, mute);
    }


    //扬声器是否能够用
    public void speakerIsEnable(boolean enable) {
        AVChatManager.getInstance().setSpeaker(enable);
    }
}
