/*
 * Wraps the AVChatManager calls used for multi-user audio channels: create a channel by name, join
 * it as an audio member, and leave it. The SDK callbacks are forwarded to the caller's listener,
 * and exceptions become failure code -1, except in the no-argument leave. A successful join or
 * leave updates the shared "is_yunxin_chating" setting, which PersonInviteHelper reads to decide
 * whether a channel must be left first.
 */
package zalviren.com.seekfish.chat;

import android.util.Log;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalParam;

import zalviren.com.seekfish.chat.impl.CreateSessionMultiRoomImpl;
import zalviren.com.seekfish.chat.impl.EnterSessionMultiRoomImpl;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.util.Settings;

public enum CallController {
    INSTANCE;

    /**
     * Cached account and token. Only loginYunXin fills them, from saved settings, and only while
     * they are null or empty.
     */
    private String mAccount, mToken;

    /**
     * 创建多人会议
     * 回调返回 avchatchannelinfo
     */
    public void createMultiSessionRoom(String roomNmae, String record, final CreateSessionMultiRoomImpl impl) {
        createRoom(roomNmae, record, impl);
    }

    private void createRoom(String roomNmae, String record, final CreateSessionMultiRoomImpl impl) {
        AVChatManager.getInstance().createChannelByName(roomNmae, record, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                Log.e("frank", "创建会议成功" + avChatChannelInfo.toString());
                impl.onSuccess(avChatChannelInfo);
            }

            @Override
            public void onFailed(int i) {
                Log.e("frank", "创建会议失败" + i);
                impl.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception ends the call as a failure (-1), so the caller is not left waiting.
                impl.onFailed(-1);
            }
        });
    }

    //进入多人会议房间
    public void enterSessionMultiRoom(String sessionRoomName, EnterSessionMultiRoomImpl multiRoomImpl) {
        enterRoom(sessionRoomName, multiRoomImpl);
    }

    private void enterRoom(String sessionRoomName, final EnterSessionMultiRoomImpl multiRoomImpl) {
        AVChatOptionalParam optionalParam = new AVChatOptionalParam();
        // Joins as an audio call with audience role off and multi-user on, so this client takes
        // part as a full member rather than a listen-only audience.
        AVChatManager.getInstance().joinChannelByName(sessionRoomName, AVChatType.AUDIO, optionalParam
                .enableaudienceRole(false).enableMultiUser(true), new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                Log.e("frank", "加入多人会议成功" + avChatData.getExtra());
                // The flag is set only after a successful join. PersonInviteHelper checks it
                // before entering another room.
                Settings.setBoolean("is_yunxin_chating", true);
                multiRoomImpl.onSuccess(avChatData);
            }

            @Override
            public void onFailed(int i) {
                Log.e("frank", "加入多人会议失败" + i);
                multiRoomImpl.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception ends the call as a failure (-1), so the caller is not left waiting.
                multiRoomImpl.onFailed(-1);
            }
        });
    }

    //退出多人会议室
    public void outSessionMultiRoom(final OutSessionMultiRoomImpl impl) {
        //直接进行房间退出操作
        leaveRoom(impl);
    }

    private void leaveRoom(final OutSessionMultiRoomImpl impl) {
        AVChatManager.getInstance().leaveChannel(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("frank", "退出会议成功");
                // The flag is cleared only on success, so after a failed leave it still reports an
                // active channel.
                Settings.setBoolean("is_yunxin_chating", false);
                impl.onOk();
            }

            @Override
            public void onFailed(int i) {
                Log.e("frank", "退出会议失败" + i);
                impl.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception ends the call as a failure (-1), so the caller is not left waiting.
                impl.onFailed(-1);
            }
        });
    }

    //云信登录
    private void loginYunXin() {
        // Reads stored values into the fields and makes no SDK login call. A cached value that is
        // not empty is never replaced.
        if (mToken == null || mToken.isEmpty()) {
            mToken = Settings.getString("current_user_token", "");
        }
        if (mAccount == null || mAccount.isEmpty()) {
            mAccount = Settings.getString("key_user_netease_id", "");
        }
    }

    /**
     * Leave variant for callers that need no result. Success clears the chat flag, while failures
     * and exceptions are dropped without notice.
     */
    public void outSessionMultiRoom() {
        //直接进行房间退出操作
        AVChatManager.getInstance().leaveChannel(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Settings.setBoolean("is_yunxin_chating", false);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

}
