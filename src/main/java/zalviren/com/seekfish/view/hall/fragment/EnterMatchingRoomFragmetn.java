/*
 * Runs the random-match screen: it shows the user's avatar with a ripple, asks the server for a
 * match, then joins the matched chat room's multi-person call. The call room is created first when
 * the room has no users yet or when the join answers 404. Each stage records enterStatus, and
 * onDestroy hands it to backMatch, which undoes only what was reached. When the server refuses the
 * match with 40205, the room from getCurrRoom is entered through the same enterChatRoom path.
 * Every failure path leaves the chat room and closes the screen, and a successful join closes it
 * 1500 ms later.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.skyfishjy.library.RippleBackground;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.RoomBean;
import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.chat.impl.CreateSessionMultiRoomImpl;
import zalviren.com.seekfish.chat.impl.EnterSessionMultiRoomImpl;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.util.HashMap;
import java.util.Map;

public class EnterMatchingRoomFragmetn extends BaseFragment{
    private SimpleDraweeView user_avatar_iv;
    private TextView match_status_tv;
    private RippleBackground rippleBackground;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_enter_matching;
    }

    @Override
    protected void findView() {
        user_avatar_iv= $(R.id.user_avatar_iv);
        match_status_tv= $(R.id.match_status_tv);
        rippleBackground= $(R.id.content);
        // The avatar comes from UserHelper's current user, not from the match reply.
        FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, UserHelper.getCurrentAvatar());
        $(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTopFragment();
            }
        });
        rippleBackground.startRippleAnimation();
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        params.clear();
        params.put("type", "1");//1 随机匹配

        // The reply body is passed unchanged to enterChatRoom, which parses it as a RoomBean.
        NetWorkManager.sendRequest(getActivityContext(), 0, "Api/Chatroom/match"
                , params, new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        // Status and the is_room_chating flag are set before entering the room. If
                        // the screen is destroyed mid-way, backMatch still leaves the chat room;
                        // if it was destroyed before this answer, enterChatRoom leaves it.
                        enterStatus = 1;
                        Log.e("frank", "匹配房间成功 随机匹配内容：" + response);
                        // HallFragment reads this flag to tell that a chat is in progress.
                        Settings.setBoolean("is_room_chating", true);
                        Log.e("frank", "匹配房间成功 服务是否运行" + Settings.getBoolean("is_room_chating", false));
                        enterChatRoom(response);
                    }


                    @Override
                    public void onError(int code, String message) {
                        Log.e("frank", "随机匹配错误 = " + code + ":" + message);
                        // For 40205 the room from getCurrRoom is entered through the same path;
                        // enterStatus is not set to 1 and the flag is not set on this path.
                        if (code == 40205) {
                            ChatController.INSTANCE.getCurrRoom(EnterMatchingRoomFragmetn.this, new ChatController.LoadListener() {
                                @Override
                                public void onOk(String response) {


                                    enterChatRoom(response);
                                }

                                @Override
                                public void onFial(int code, String message) {
                                    ToastUtil.showCenterToast("程序开了个小差，请稍候再试");
                                    Log.e("frank", "131313");
                                    // If that fetch fails too, the chat room is left before the
                                    // screen closes.
                                    ChatController.INSTANCE.outChatRoom(getActivity());
                                    finishTopFragment();
                                }
                            });


                        } else {
                            // Any other error closes the screen with the server's message; nothing
                            // was joined, and status 0 makes onDestroy do nothing.
                            ToastUtil.showCenterToast("匹配聊天室失败，" + message + ",请重新匹配");
                            finishTopFragment();
                        }
                    }
                });

    }

    /**
     * 进入聊天室
     * @param response
     */
    private void enterChatRoom(final String response) {
        // The screen was left while the match was pending (backMatch ran with status 0): leave
        // the matched room instead of entering it and its call.
        if (getActivity() == null) {
            ChatController.INSTANCE.outChatRoom(MainApp.getAppContext());
            return;
        }
        // Needs a non-empty reply that parses to a RoomBean whose room is present with an id other
        // than 0; otherwise the method returns without joining and without closing the screen.
        if(ValidateUtils.isValidate(response)) {
            final RoomBean bean = GsonUtils.getModelFromJson(response, RoomBean.class);
            if (ValidateUtils.isValidate(bean)&& ValidateUtils.isValidate(bean.getRoom())&&bean.getRoom().getId() != 0) {
                //房间存在
                if(bean.getUser_list().size()==0) {
                    //创建房间
                    createRoom(bean, response);
                }else{
                    //进入房间
                    enterSessionMultiRoom(response,bean);
                }
            }

        }
    }

    /**
     * 创建房间
     * @param bean
     */
    private void createRoom(final RoomBean bean,final String response) {
        //创建房间
        CallController.INSTANCE.createMultiSessionRoom("" + bean.getRoom().getId(), "您加入了" + bean.getRoom().getId() + "房间", new CreateSessionMultiRoomImpl() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                // Status 2 makes onDestroy leave the chat room if the screen goes away before the
                // join answers.
                enterStatus = 2;
                enterSessionMultiRoom(response,bean);
            }

            @Override
            public void onFailed(int code) {

                //房间创建失败
                Log.e("frank", "101010");
                // A failed create leaves the chat room before the screen closes.
                ChatController.INSTANCE.outChatRoom(getActivity());
                finishTopFragment();
            }
        });

    }
    /**
     * 直接进入房间
     * @param response
     * @param bean
     */
    private void enterSessionMultiRoom(final String response ,final RoomBean bean) {
        // The room id is used as the call room's name, the same name createRoom created it under.
        CallController.INSTANCE.enterSessionMultiRoom("" + bean.getRoom().getId(), new EnterSessionMultiRoomImpl() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                // The screen was left while the channel was being joined: leave it again.
                if (getActivity() == null) {
                    CallController.INSTANCE.outSessionMultiRoom();
                    return;
                }
                // Status 3 makes backMatch leave both the call and the chat room.
                enterStatus = 3;
                // The screen closes 1500 ms after joining, not immediately, and keeps the room and
                // call it joined (status 0 leaves nothing for onDestroy). If the user left it
                // within that time, nothing is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen was left during the delay: onDestroy already ran with status
                        // 3, so there is nothing left to close.
                        if (getActivity() == null) {
                            return;
                        }
                        enterStatus = 0;
                        finishTopFragment();
                        Log.e("frank","大开发大声道");
                    }
                },1500);

            }

            @Override
            public void onFailed(int code) {
                // A 404 from the join leads to createRoom, whose success joins again through this
                // method.
                if (code == 404) {
                    //房间不存在

                    //创建房间
                    createRoom(bean, response);

                } else {
                    //其他失败
                    ToastUtil.showCenterToast("程序开了个小差，请稍候再试");
                    Log.e("frank", "121212");
                    // Any other code leaves the chat room and closes the screen.
                    ChatController.INSTANCE.outChatRoom(getActivity());
                    finishTopFragment();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("frank","jinru 销毁");
        // Runs on every destroy, including after a successful hand-off, where status 0 makes it a
        // no-op.
        backMatch();
    }
    /**
     * 0 not entered (or handed on after joining), 1 matched, 2 session room created, 3 joined the
     * multi-person call. Only backMatch reads it.
     */
    private int enterStatus;//进入状态 0 未进入 1 进入servcie 2进入聊天室 3进入多人通话 会根据标识做销毁用
    /**
     * 离开匹配界面
     */
    private void backMatch() {

        // Statuses 1 and 2 leave only the chat room; 3 also leaves the multi-person call first; 0
        // leaves nothing. E.g. backing out while createRoom is still pending, with status 1,
        // leaves the chat room only.
        if (enterStatus ==1||enterStatus ==2) {
            Log.e("frank","888888");
            ChatController.INSTANCE.outChatRoom(getActivity());
        }
        if(enterStatus ==3){
            CallController.INSTANCE.outSessionMultiRoom();
            Log.e("frank","9999999");
           ChatController.INSTANCE.outChatRoom(getActivity());
        }

    }


}
