/*
 * Drives group-chat matching: it asks the server for a room of type 1, then puts the client into
 * the audio channel named after that room's id. If the room has no users, the channel is created
 * first and then joined. If joining fails with 404, the channel is created and joined again.
 * ManyMatchListener reports each step, and several failure paths also leave the server chat room
 * through ChatController.
 */
package zalviren.com.seekfish.chat;

import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.RoomBean;
import zalviren.com.seekfish.chat.impl.CreateSessionMultiRoomImpl;
import zalviren.com.seekfish.chat.impl.EnterSessionMultiRoomImpl;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:    多人聊天
 */
public enum ManyCallController {
    INSTANCE;

    //多人聊天进入聊天室
    public void enterManyChatRoom(final BaseFragment fragment, final ManyMatchListener listener) {
        Map<String, String> params = new HashMap<>();
        params.clear();
        params.put("type", "1");
        // The request carries only type=1, and the raw response is passed on as the room JSON.
        NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "Api/Chatroom/match", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {

                listener.matchRoomSuccess();
                // The flag is set before the audio channel is joined, so it stays true even if the
                // later steps fail.
                Settings.setBoolean("is_room_chating", true);
                enterChatRoom(fragment, response, listener);
            }

            @Override
            public void onError(int code, String message) {
                // Code 40205 is handled by fetching the current room and continuing from it the
                // same way as after a match. This path does not set the is_room_chating flag.
                if (code == 40205) {
                    ChatController.INSTANCE.getCurrRoom(fragment, new ChatController.LoadListener() {
                        @Override
                        public void onOk(String response) {
                            listener.matchRoomSuccess();
                            enterChatRoom(fragment, response, listener);
                        }

                        @Override
                        public void onFial(int code, String message) {
                            ToastUtil.showCenterToast("未找到匹配，" + message + " 请退出重新匹配");
                            ChatController.INSTANCE.outChatRoom(fragment.getActivityContext());
                            listener.matchRoomFaile(code, message);
                        }
                    });
                } else {
                    listener.matchRoomFaile(code, message);
                    ToastUtil.showCenterToast("匹配聊天室失败，" + message + ",请重新匹配");
                }
            }
        });
    }

    //通过房间id 去匹配聊天室
    private void enterChatRoom(final BaseFragment fragment, final String response, final ManyMatchListener listener) {
        // Continues only when the response parses to a room with a non-zero id. Otherwise it
        // returns and the listener gets no further callback.
        if (ValidateUtils.isValidate(response)) {
            final RoomBean bean = GsonUtils.getModelFromJson(response, RoomBean.class);
            if (ValidateUtils.isValidate(bean) && ValidateUtils.isValidate(bean.getRoom()) && bean.getRoom().getId() != 0) {
                // With an empty user list the channel is created before joining. For example, room
                // 57 with no users creates channel "57" and then joins it, while room 57 with
                // users joins "57" directly.
                if (bean.getUser_list().size() == 0) {
                    createRoom(fragment, bean, response, listener);
                } else {
                    enterSessionMultiRoom(fragment, response, bean, listener);
                }
            }
        }
    }

    private void enterSessionMultiRoom(final BaseFragment fragment, final String response, final RoomBean bean, final ManyMatchListener listener) {
        CallController.INSTANCE.enterSessionMultiRoom(bean.getRoom().getId() + "", new EnterSessionMultiRoomImpl() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                listener.enterRoomSuccess(response);
            }

            @Override
            public void onFailed(int i) {
                // A 404 from the join is treated as a missing channel: createRoom creates it, and
                // createRoom's success path joins again.
                if (i == 404) {
                    createRoom(fragment, bean, response, listener);
                } else {
                    ToastUtil.showCenterToast("未找到匹配，" + i + " 请退出继续继配");
                    listener.enterRoomFaile(i);
                    ChatController.INSTANCE.outChatRoom(fragment.getActivity());
                }
            }
        });
    }

    private void createRoom(final BaseFragment fragment, final RoomBean bean, final String response, final ManyMatchListener listener) {
        // The second argument is the record text sent with the new channel, and it names the room
        // id.
        CallController.INSTANCE.createMultiSessionRoom(bean.getRoom().getId() + "", "您加入了" + bean.getRoom().getId() + "房间", new CreateSessionMultiRoomImpl() {
            @Override
            public void onSuccess(AVChatChannelInfo info) {
                listener.createRoomSuccess();
                enterSessionMultiRoom(fragment, response, bean, listener);
            }

            @Override
            public void onFailed(int i) {
                listener.createRoomFaile(i);
                ChatController.INSTANCE.outChatRoom(fragment.getActivityContext());
            }
        });
    }


    public interface ManyMatchListener {
        void matchRoomSuccess();

        void matchRoomFaile(int errorCode, String message);

        void createRoomSuccess();

        void createRoomFaile(int errorCode);

        void enterRoomSuccess(String info);

        void enterRoomFaile(int errorCode);
    }
}
