/*
 * Callback reporting a created multi-party room's channel info, or an integer error code.
 */
package zalviren.com.seekfish.chat.impl;

import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;

public interface CreateSessionMultiRoomImpl {

    void onSuccess(AVChatChannelInfo avChatChannelInfo);

    void onFailed(int code);
}
