/*
 * Callback receiving AVChatData on success or an integer error code on failure.
 */
package zalviren.com.seekfish.chat.impl;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

public interface EnterSessionMultiRoomImpl {
    void onSuccess(AVChatData avChatData);
    void onFailed(int code);
}
