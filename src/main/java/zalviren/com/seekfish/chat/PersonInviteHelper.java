/*
 * Shows an incoming invite (event code 101 or 102) as a two-button dialog while a looping ring
 * plays. Declining stops the ring and, for code 101, tells the server the invite was refused.
 * Accepting stops the ring, leaves any joined audio channel, leaves the current server chat room
 * if there is one, then joins the invited room and opens ChatActivity. The is_yunxin_chating and
 * is_room_chating settings decide which leave steps run, and GoInRoomListener reports each stage.
 */
package zalviren.com.seekfish.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.JPushMessageBean;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.event.InviteMessageEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.io.IOException;
import java.util.HashMap;

public enum PersonInviteHelper {
    INSTANCE;

    public void managerInviteMessage(final Activity context, final InviteMessageEvent event, final GoInRoomListener listener) {
        // Any other event code is ignored: no ring plays and no dialog appears.
        if (event.getCode() == 101 || event.getCode() == 102) {
            // The player of this invite's ring; either button of this invite's dialog stops and
            // releases it, so a second invite on screen does not take over the first one's ring.
            MediaPlayer mediaPlayer = null;
            Log.e("frank", "player :" + event.getPlayer());
            // When MainApp holds no player, a new one is built from the asset file. Otherwise
            // MainApp's player is reused as this invite's ring.
            if (MainApp.getInstance().mediaPlayer == null) {
                Log.e("frank", "前台播放");

                AssetFileDescriptor afd;
                try {
                    afd = context.getAssets().openFd("in_form_music.mp3");
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // Looping keeps it ringing until a button stops it. prepare runs synchronously
                    // on the calling thread before start.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("frank", "后台播放");
                mediaPlayer = MainApp.getInstance().mediaPlayer;
            }
            final MediaPlayer ring = mediaPlayer;

            String info = event.getExtras();
            // The dialog is built only when the event carries extras. These are parsed for the
            // inviter's avatar, nickname, uid and room id.
            if (ValidateUtils.isValidate(info)) {
                final JPushMessageBean bean = GsonUtils.jsonToBean(info, JPushMessageBean.class);
                View view = View.inflate(context, R.layout.invite_msg_layout, null);

                SimpleDraweeView useravatar = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
                TextView content = (TextView) view.findViewById(R.id.content);
                FrescoUtil.INSTANCE.displayNetImage(useravatar, bean.getAvatar());
                // Code 101 shows a private-chat invitation that names the inviter and warns that
                // accepting ends the current group chat. Code 102 shows the channel text from the
                // message.
                if (event.getCode() == 101) {
                    content.setText(bean.getNickname() + "邀请你进入私聊\n接受将退出当前群聊");
                } else {
                    content.setText(bean.getChannel_type_text());
                }

                TextView call_no_btn = (TextView) view.findViewById(R.id.call_no_btn);
                TextView call_yes_btn = (TextView) view.findViewById(R.id.call_yes_btn);
                final Dialog dialog = DialogUtil.ShowDialogForLayout(context, view);
                // The dialog is not cancelable, so only the two buttons close it, and both of them
                // stop and release the ring.
                dialog.setCancelable(false);
                call_no_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ring.stop();
                        ring.release();
                        // Cleared so a later invite builds its own player instead of reusing this
                        // released one.
                        MainApp.getInstance().mediaPlayer = null;
                        dialog.dismiss();
                        //如果code == 101 请求接口
                        if (event.getCode() == 101) {
                            ChatController.INSTANCE.refuseInvite(context, bean.getUid() + "", new ChatController.LoadListener() {
                                @Override
                                public void onOk(String response) {

                                }

                                @Override
                                public void onFial(int code, String message) {

                                }
                            });
                        }
                    }
                });
                call_yes_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ring.stop();
                        ring.release();
                        MainApp.getInstance().mediaPlayer = null;
                        dialog.dismiss();
                        //如果当前在多人会议中，则需要离开会议
                        if (Settings.getBoolean("is_yunxin_chating", false)) {
                            CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                                @Override
                                public void onOk() {

                                }

                                @Override
                                public void onFailed(int i) {
                                    Log.e("frank", "云信退出失败");
                                }
                            });
                        }
                        // When in a server chat room, the client leaves it first and enters the
                        // invited room only after that request succeeds. If leaving fails, the
                        // invite ends after the log line.
                        if (Settings.getBoolean("is_room_chating", false)) {
                            //如果在聊天室中，则需要退出房间
                            NetWorkManager.sendRequest(context, 0, "Api/Chatroom/outRoom", new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
                                @Override
                                public void onOk(String response) {
                                    Log.e("frank", "接受邀请退出成功：" + response);
                                    Settings.setBoolean("is_room_chating", false);
                                    // State 1 marks the old room as left, before the join is
                                    // attempted.
                                    listener.onOK(1);
                                    goinRoom(bean, context, listener);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    Log.e("frank", "接受邀请退出失败：" + code + message);
                                }
                            });
                        } else {
                            //如果不在，则进入
                            goinRoom(bean, context, listener);
                        }
                    }
                });
            }
        }
    }

    private void goinRoom(final JPushMessageBean bean, final Activity activity, final GoInRoomListener listener) {
        // Joins the room id from the invite. On success it sets the room flag and opens
        // ChatActivity with the server response.
        ChatController.INSTANCE.goinRoom(activity, bean.getRoomid() + "", new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                // State 2 marks the new room as joined.
                listener.onOK(2);
                Log.e("frank", "加入房间成功" + response);
                Settings.setBoolean("is_room_chating", true);
                ChatActivity.startChatPersonGoRoomActivity(activity, 2, 3, response);
            }

            @Override
            public void onFial(int code, String message) {
                // Only the closed-room message gets a toast telling the user the other side
                // cancelled. Other failures are only logged.
                if (message.equals("聊天室已关闭")) {
                    ToastUtil.showCenterToast("对方取消了与您聊天");
                }
                Log.e("frank", "加入房间失败" + message);
            }
        });
    }


    /**
     * onOK receives 1 after the current room is left and 2 after the invited room is entered.
     */
    public interface GoInRoomListener {
        void onOK(int state);
    }
}
