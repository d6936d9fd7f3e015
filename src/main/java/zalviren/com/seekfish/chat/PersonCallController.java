/*
 * Matches a private or targeted chat room through the server and puts the client into the audio
 * channel named after the room id. As in ManyCallController, an empty user list leads to creating
 * the channel before joining. Here, though, a failed join is only reported: there is no 404 retry
 * and the server room is not left. enterChatRoom is public, so a room JSON obtained elsewhere can
 * go through the same create-or-join step.
 */
package zalviren.com.seekfish.chat;

import android.util.Log;

import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.RoomBean;
import zalviren.com.seekfish.chat.impl.CreateSessionMultiRoomImpl;
import zalviren.com.seekfish.chat.impl.EnterSessionMultiRoomImpl;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

public enum PersonCallController {
    INSTANCE;

    public void enterPersonChatRoom(final BaseFragment fragment, final int chatRoomType, final String tuid, final PersonMatchListener listener) {
        Map<String, String> params = new HashMap<>();
        // tuid is sent only for type 3. For example, type 3 with tuid "88" sends tuid=88 and
        // type=3, while type 2 sends only type=2.
        if (chatRoomType == 3) {
            params.put("tuid", tuid);
        }
        params.put("type", chatRoomType + "");
        NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "Api/Chatroom/match", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                // The flag is set before the channel join, so it stays true when a later step
                // fails.
                Settings.setBoolean("is_room_chating", true);
                listener.matchRoomSuccess();
                Log.e("frank", "个人房间匹配内容：" + response);
                enterChatRoom(response, fragment, listener);
            }

            @Override
            public void onError(int code, String message) {
                listener.matchRoomFaile(code, message);
            }
        });
    }

    public void enterChatRoom(final String response, final BaseFragment fragment, final PersonMatchListener listener) {
        Log.e("frank", "接受私聊邀请 进入 " + response);
        if (ValidateUtils.isValidate(response)) {
            final RoomBean bean = GsonUtils.getModelFromJson(response, RoomBean.class);
            if (ValidateUtils.isValidate(bean) && ValidateUtils.isValidate(bean.getRoom()) && bean.getRoom().getId() != 0) {
                // The int passed on marks the path taken: 1 when this call created the channel, 2
                // when users were already in the room.
                if (bean.getUser_list().size() == 0) {
                    //没人   创建房间
                    CallController.INSTANCE.createMultiSessionRoom(bean.getRoom().getId() + "", "您加入了" + bean.getRoom().getId() + "房间", new CreateSessionMultiRoomImpl() {
                        @Override
                        public void onSuccess(AVChatChannelInfo info) {
                            listener.createRoomSuccess();
                            enterSessionMultiRoom(response, bean, fragment, 1, listener);
                        }

                        @Override
                        public void onFailed(int i) {
                            listener.createRoomFaile(i);
                        }
                    });
                } else {
                    //有人 进入房间
                    enterSessionMultiRoom(response, bean, fragment, 2, listener);
                }
            }
        }
    }

    private void enterSessionMultiRoom(final String response, final RoomBean bean, final BaseFragment fragment, final int type, final PersonMatchListener listener) {
        CallController.INSTANCE.enterSessionMultiRoom(bean.getRoom().getId() + "", new EnterSessionMultiRoomImpl() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                // Only a join into an existing room (type 2) passes the parsed bean. After
                // creating the channel, the listener receives an empty RoomBean.
                if (type == 2) {
                    listener.enterRoomSuccess(type, bean);
                } else {
                    listener.enterRoomSuccess(type, new RoomBean());
                }
            }

            @Override
            public void onFailed(int i) {
                listener.enterRoomFaile(i);
            }
        });
    }

    /**
     * Callbacks follow the order match, then an optional create, then enter. A response that fails
     * parsing ends the sequence with no further call.
     */
    public interface PersonMatchListener {
        void matchRoomSuccess();

        void matchRoomFaile(int errorCode, String message);

        void createRoomSuccess();

        void createRoomFaile(int errorCode);

        void enterRoomSuccess(int type, RoomBean roomBean);

        void enterRoomFaile(int errorCode);
    }
}
