/*
 * Runs a group voice room screen with four seats. It first shows a ripple "matching" view, then
 * switches to the room view once enterRoomSuccess delivers the room JSON. It registers with
 * AVChatManager for call state and with EventBus for flower events, then asks ManyCallController
 * to enter a room; the ManyMatchListener callbacks set enterStatus, which matchOut reads to choose
 * between leaving and going to MainActivity. Members live in mRoomMapUsers keyed by accid and are
 * redrawn by loadMapData into indexed children of the layouts. Flower notices queue in
 * jPushMessageBeanList and play one at a time through a repeating scale animation. A heartbeat and
 * a one-second call timer run as Rx subscriptions that onDestroy unsubscribes.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.skyfishjy.library.RippleBackground;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.JPushMessageBean;
import zalviren.com.seekfish.bean.RoomBean;
import zalviren.com.seekfish.bean.RoomUserBean;
import zalviren.com.seekfish.chat.AudioController;
import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.chat.ManyCallController;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.event.ChatRoomEvent;
import zalviren.com.seekfish.helper.SendFlowerHelper;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.adapter.GridViewAdapter;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 聊天室类
 * <p/>
 * 分为两个视图
 * 1：申请聊天室
 * 2：进入聊天室
 */

public class ChatRoomFragment extends BaseFragment implements AVChatStateObserver, ManyCallController.ManyMatchListener {

    /**
     * Argument key under which newInstance stores the match string in the fragment's Bundle.
     */
    public static final String MATCH_INFO = "match_info";

    private String matchInfo;
    /**
     * Stays 0 until a ManyMatchListener callback arrives; 1 means matched, 2 means room created
     * and waiting, 3 means entered. At 0, matchOut does nothing.
     */
    private int enterStatus;
    private RippleBackground content;
    private SimpleDraweeView user_avatar_iv;
    private AlphaAnimation mAlphaAnimation;
    private ScaleAnimation mScaleAnimation;
    private AnimationSet mAnimationSet;
    private SimpleDraweeView flower_iv;
    private SimpleDraweeView message_user_avatar_iv;
    private SimpleDraweeView my_avatar_iv;
    private TextView message_user_name_tv;
    private TextView message_tv;
    private ImageView send_flower_iv;
    private ImageView chat_private_iv;
    private ImageView follow_iv;
    private TextView flower_count_tv;
    private GridViewAdapter mFlowerAdapter;


    //聊天室
    private RelativeLayout room_chating_rlt;
    //匹配中
    private RelativeLayout room_matching_rlt;
    private ImageView match_back_iv;
    private TextView room_user_follow_tv;


    /**
     * Set only in enterRoomSuccess, so the room id used when sending a flower is only there after
     * entering.
     */
    private RoomBean mRoomBean;

    private RelativeLayout message_rlt;
    private RelativeLayout flower_rlt;
    private RelativeLayout room_username_rlt;
    private RelativeLayout user_avatar_rlt;
    private RelativeLayout user_avatar_border_rlt;
    private TextView call_time_tv;
    private ImageView call_off_iv;
    private ImageView replace_room_iv;
    private ImageView microphone_iv;
    private ImageView horn_model_iv;
    private TextView microphone_tv;
    private TextView horn_model_tv;
    private LinearLayout bottom_chating_llt;
    private LinearLayout bottom_persion_menu_llt;

    /**
     * Heartbeat subscription from requestHeaterTime; timerSubscription below drives the call-time
     * label. Both stay null until their start point, which is why onDestroy checks them.
     */
    private Subscription subscription;
    private Subscription timerSubscription;

    /**
     * Currently tapped seat user, or null; the two positions are child indexes in user_avatar_rlt
     * (seat + 4 and seat + 8), with -1 meaning nothing is selected.
     */
    private RoomUserBean selectedRoomUser;
    private int selectedRedborderPosition = -1;
    private int selectedWhiteborderPosition = -1;

    /**
     * Builds the fragment with the match string stored under MATCH_INFO in its arguments.
     */
    public static ChatRoomFragment newInstance(String match_info) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MATCH_INFO, match_info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Last user list from the room JSON; mRoomMapUsers is the live seat model. Being a
     * LinkedHashMap, it assigns seats in insertion order, and re-putting an existing accid keeps
     * that user's seat.
     */
    private List<RoomUserBean> mUser_list;
    private Map<String, RoomUserBean> mRoomMapUsers = new LinkedHashMap<>();
    /**
     * Flipped by setMicropPhone after it mutes or unmutes, so it always records the state just
     * applied.
     */
    private boolean currentMicropPhoneStatus = false; //false 麦克风打开 true 麦克风关闭
    private int hornModel = 1;//1：喇叭 2：耳机


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void findView() {
        // Registered before room entry starts in initData, so join, leave and call-established
        // events reach this fragment; onDestroy removes it with false.
        AVChatManager.getInstance().observeAVChatState(this, true);

        call_time_tv = $(R.id.room_call_time_tv);
        room_username_rlt = $(R.id.room_username_rlt);
        user_avatar_rlt = $(R.id.user_avatar_rlt);
        my_avatar_iv = $(R.id.my_avatar_iv);
        message_user_avatar_iv = $(R.id.message_user_avatar_iv);
        message_user_name_tv = $(R.id.message_user_name_tv);
        message_tv = $(R.id.message_tv);
        flower_iv = $(R.id.flower_iv);
        call_off_iv = $(R.id.call_off_iv);
        replace_room_iv = $(R.id.replace_room_iv);
        microphone_iv = $(R.id.microphone_iv);
        microphone_tv = $(R.id.microphone_tv);
        horn_model_iv = $(R.id.horn_model_iv);
        horn_model_tv = $(R.id.horn_model_tv);
        send_flower_iv = $(R.id.send_flower_iv);
        chat_private_iv = $(R.id.chat_private_iv);
        follow_iv = $(R.id.follow_iv);
        room_user_follow_tv = $(R.id.room_user_follow_tv);
        bottom_chating_llt = $(R.id.bottom_chating_llt);
        bottom_persion_menu_llt = $(R.id.bottom_persion_menu_llt);


        message_rlt = $(R.id.message_rlt);
        flower_count_tv = $(R.id.flower_count_tv);
        room_chating_rlt = $(R.id.room_chating_rlt);
        room_matching_rlt = $(R.id.room_matching_rlt);
        match_back_iv = $(R.id.match_back_iv);
        user_avatar_iv = $(R.id.user_avatar_iv);
        content = $(R.id.content);
        user_avatar_border_rlt = $(R.id.user_avatar_border_rlt);
        flower_rlt = $(R.id.flower_rlt);

        // Listeners are set only after all views are bound, since initListener uses the bound
        // fields.
        initListener();
    }

    private void initListener() {
        // Every listener here is this fragment, so each tap is dispatched by view id in onClick.
        $(R.id.back_iv).setOnClickListener(this);
        $(R.id.share_iv).setOnClickListener(this);
        $(R.id.root).setOnClickListener(this);
        send_flower_iv.setOnClickListener(this);
        chat_private_iv.setOnClickListener(this);
        follow_iv.setOnClickListener(this);


        call_off_iv.setOnClickListener(this);
        replace_room_iv.setOnClickListener(this);
        microphone_iv.setOnClickListener(this);
        horn_model_iv.setOnClickListener(this);


        match_back_iv.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initData.
        EventBus.getDefault().unregister(this);
        AVChatManager.getInstance().observeAVChatState(this, false);

        // The heartbeat only starts on onCallEstablished and the timer only in enterRoomSuccess,
        // so either may still be null if the screen closes early.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }


    @Override
    protected void initData() {
        // Subscribes onEventMainThread for ChatRoomEvent flower notices.
        EventBus.getDefault().register(this);

        content.startRippleAnimation();
        initFloweraAnimation();
        FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, UserHelper.getCurrentAvatar());
        // Starts matching or room creation; the outcome comes back through matchRoomSuccess,
        // createRoomSuccess, enterRoomSuccess or the failure callbacks below.
        ManyCallController.INSTANCE.enterManyChatRoom(this, this);
    }


    /**
     * 鲜花赠送动画
     */
    private void initFloweraAnimation() {
        // Scales from 2.7x down to 1x about the view's centre in 1000 ms and repeats forever. Each
        // repeat counts one more flower of the current notice until the listener cancels it.
        mScaleAnimation = new ScaleAnimation(2.7f, 1.0f, 2.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setFillEnabled(true);
        mScaleAnimation.setFillBefore(false);
        mScaleAnimation.setFillAfter(true);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);


        mAlphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        mAlphaAnimation.setDuration(800);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);


        mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillBefore(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        // The count label is bound to the scale animation so the onEventMainThread and
        // onAnimationEnd restarts play on this view.
        flower_count_tv.setAnimation(mScaleAnimation);

        // Plays one notice per run. Start shows the count; each repeat adds one; passing the
        // notice's number removes it and cancels; cancelling ends the animation, so onAnimationEnd
        // starts the next queued notice. For a notice of 3: X1, repeat to X2, repeat to X3, repeat
        // to 4 > 3 so it is removed, the count resets to 1 and the run stops.
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flower_count_tv.setText("X" + currentFlowerCount);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished notice was already removed in onAnimationRepeat, so the head of the
                // list is the next one waiting. An empty list leaves currenntMessageBean null,
                // which lets onEventMainThread start the next arrival.
                if (jPushMessageBeanList.size() > 0) {
                    currenntMessageBean = jPushMessageBeanList.get(0);
                    flower_rlt.setVisibility(View.VISIBLE);
                    flower_count_tv.startAnimation(mScaleAnimation);
                    FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, currenntMessageBean.getAvatar());
                    message_user_name_tv.setText(currenntMessageBean.getNickname());
                    message_tv.setText(currenntMessageBean.getChannel_type_text());
                    FrescoUtil.INSTANCE.displayNetImage(flower_iv, currenntMessageBean.getChannel_type_img());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                currentFlowerCount++;

                // With no current notice there is nothing to count, so the run stops at once.
                if (currenntMessageBean == null) {
                    mScaleAnimation.cancel();

                } else {

                    // currentFlowerCount was already advanced, so reaching one past the notice's
                    // number means every flower has been shown.
                    if (currentFlowerCount > currenntMessageBean.getChannel_type_nums()) {
                        jPushMessageBeanList.remove(0);
                        currentFlowerCount = 1;
                        currenntMessageBean = null;
                        mScaleAnimation.cancel();
                    } else {
                        flower_count_tv.setText("X" + currentFlowerCount);
                    }
                }
            }
        });
    }


    /**
     * 匹配成功
     */
    @Override
    public void matchRoomSuccess() {
        // Marks the matched stage, in which matchOut leaves the room and closes the screen.
        enterStatus = 1;
    }

    /**
     * 匹配失败
     */
    @Override
    public void matchRoomFaile(int code, String message) {
        // Closes the host activity, ending this screen.
        getActivity().finish();
    }

    /**
     * 创建房间还未加入房间,等待对方加入
     */
    @Override
    public void createRoomSuccess() {
        // Same leave-and-close handling in matchOut as the matched stage.
        enterStatus = 2;
    }


    /**
     * 创建房间失败
     *
     * @param code
     */
    @Override
    public void createRoomFaile(int code) {
        // Guarded because the host may already be gone when the callback arrives.
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    /**
     * 进入房间成功
     * 获取房间信息成功
     *
     * @param response
     */
    @Override
    public void enterRoomSuccess(String response) {
        // The match was cancelled (matchOut) while the channel was being joined: leave it again.
        if (getActivity() == null || getActivity().isFinishing()) {
            CallController.INSTANCE.outSessionMultiRoom();
            return;
        }
        // From here matchOut sends the user to MainActivity instead of leaving the room.
        enterStatus = 3;
        // The parsed room supplies the seats via loadUI and the room id for sending flowers.
        mRoomBean = GsonUtils.getModelFromJson(response, RoomBean.class);
        loadUI(mRoomBean);
        room_chating_rlt.setVisibility(View.VISIBLE);
        // Counts time from room entry. interval emits off the main thread, so each tick adds 1000
        // ms and posts the label update to the UI thread; after 90 ticks currentCallTime is 90000.
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        currentCallTime = currentCallTime + 1000;
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // 3600000 ms is one hour; below it secondToTime formats the
                                    // value, from there on secondToTime_2.
                                    if (currentCallTime < 3600000) {
                                        call_time_tv.setText("通话时间 " + DateUtil.secondToTime(currentCallTime));
                                    } else {
                                        call_time_tv.setText("通话时间 " + DateUtil.secondToTime_2(currentCallTime));
                                    }

                                }
                            });
                        }
                    }
                });

        //设置聊天中
        room_matching_rlt.setVisibility(View.GONE);

        //user_avatar_border_rlt
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivityContext(), R.anim.room_room_border_anim);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the loaded border animation at constant speed instead of
        // easing at the ends.
        operatingAnim.setInterpolator(lin);
        user_avatar_border_rlt.startAnimation(operatingAnim);

        //设置匹配动画消失
        content.stopRippleAnimation();

    }


    /**
     * 进入房间失败
     *
     * @param code
     */
    @Override
    public void enterRoomFaile(int code) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a ChatActivity or the cast throws. It keeps a reference to this
        // fragment as the one now showing.
        ChatActivity activity = (ChatActivity) getActivity();
        activity.resumeChatFragment = this;

    }


    /**
     * Invalid room data leaves the seats untouched. Users are keyed by accid, so an accid already
     * present is overwritten, not added twice, and an empty list skips the redraw.
     */
    private void loadUI(RoomBean roomBean) {
        if (ValidateUtils.isValidate(roomBean)) {

            FrescoUtil.INSTANCE.displayNetImage(my_avatar_iv, UserHelper.getCurrentAvatar());

            mUser_list = roomBean.getUser_list();
            if (mUser_list.size() > 0) {
                Log.e("frank", "更新有数据");
                for (int i = 0; i < mUser_list.size(); i++) {
                    RoomUserBean roomUserBean = mUser_list.get(i);
                    mRoomMapUsers.put(roomUserBean.getAccid(), roomUserBean);
                }

                loadMapData(mRoomMapUsers);
            }
        }
    }

    /**
     * Fills seats in map order: seat i uses name child i, avatar child i and border child i + 8.
     * The clearing loop resets seats from the map size up to index 3, so the layout handles at
     * most four users.
     */
    private void loadMapData(final Map<String, RoomUserBean> maps) {

        Log.e("frank", "房间人数：" + maps.size());

        int i = 0;
        for (Map.Entry<String, RoomUserBean> entry : maps.entrySet()) {
            final RoomUserBean roomUserBean = entry.getValue();

            TextView nametv = (TextView) room_username_rlt.getChildAt(i);

            SimpleDraweeView useravatar = (SimpleDraweeView) user_avatar_rlt.getChildAt(i);

            SimpleDraweeView avataborder = (SimpleDraweeView) user_avatar_rlt.getChildAt(i + 8);
            avataborder.setVisibility(View.VISIBLE);

            nametv.setText(roomUserBean.getNickname());

            Log.e("frank", "设置的头像地址=" + roomUserBean.getAvatar());

            FrescoUtil.INSTANCE.displayNetImage(useravatar, roomUserBean.getAvatar());

            // The seat index stored as the tag tells the click handler which seat was tapped; it
            // is set before i advances.
            useravatar.setTag(i);

            i++;

            // Tapping a seat selects its user and swaps the chat bar for the person menu.
            // roomUserBean is captured per seat, so each listener selects its own user.
            useravatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedRoomUser = roomUserBean;
                    bottom_chating_llt.setVisibility(View.GONE);
                    bottom_persion_menu_llt.setVisibility(View.VISIBLE);

                    // For every occupied seat the tapped one shows its red border (j + 4) and
                    // hides its white one (j + 8), while all others show the reverse. Tapping seat
                    // 2 records positions 6 and 10 for later clearing.
                    for (int j = 0; j < maps.size(); j++) {
                        SimpleDraweeView avatarRedBorder;
                        SimpleDraweeView avatarWitheBorder;

                        SimpleDraweeView childAt = (SimpleDraweeView) user_avatar_rlt.getChildAt(j);



                        if ((int) (v.getTag()) == j) {
                            selectedRedborderPosition = j + 4;
                            selectedWhiteborderPosition = j + 8;


                            avatarRedBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(selectedRedborderPosition);
                            avatarRedBorder.setVisibility(View.VISIBLE);

                            avatarWitheBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(selectedWhiteborderPosition);
                            avatarWitheBorder.setVisibility(View.GONE);
                        } else {


                            avatarRedBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(j + 4);
                            avatarRedBorder.setVisibility(View.GONE);

                            avatarWitheBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(j + 8);
                            avatarWitheBorder.setVisibility(View.VISIBLE);
                        }
                    }


                    //关注状态 1已关注
                    if (selectedRoomUser.getFollow_status() == 1) {
                        follow_iv.setImageResource(R.mipmap.room_chat_no_follow);
                    } else {
                        follow_iv.setImageResource(R.mipmap.room_chat_follow);
                    }
                }
            });
        }

        if (maps.size() != 4) {

            // Clearing the empty slots below also clears the selected user, so its red border
            // goes, the person menu closes and the chat bar shows.
            if (selectedRedborderPosition != -1) {
                user_avatar_rlt.getChildAt(selectedRedborderPosition).setVisibility(View.GONE);
                selectedRedborderPosition = -1;
                selectedWhiteborderPosition = -1;
            }
            // With four users this block is skipped, so a full room keeps the current selection
            // and menu across redraws.
            bottom_chating_llt.setVisibility(View.VISIBLE);
            bottom_persion_menu_llt.setVisibility(View.GONE);
            // 清空剩余的空位
            for (int k = maps.size(); k < 4; k++) {

                // With two users, k takes 2 and 3, so avatars 2 and 3, borders 6 and 7, and
                // borders 10 and 11 are reset.
                TextView nametv = (TextView) room_username_rlt.getChildAt(k);

                SimpleDraweeView useravatar = (SimpleDraweeView) user_avatar_rlt.getChildAt(k);

                SimpleDraweeView avataborder = (SimpleDraweeView) user_avatar_rlt.getChildAt(k + 4);
                avataborder.setVisibility(View.GONE);

                SimpleDraweeView avataborder2 = (SimpleDraweeView) user_avatar_rlt.getChildAt(k + 8);
                avataborder2.setVisibility(View.GONE);

                nametv.setText("虚位以待");

                FrescoUtil.INSTANCE.displayLocalImage(useravatar, R.mipmap.room_chat_empty_user);

                // Removing the listener stops an empty seat from selecting the user its old
                // listener captured.
                useravatar.setOnClickListener(null);
                useravatar.setClickable(false);

                selectedRoomUser = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button and the matching view's back button (and the back key in
            // onKeyDown) all go through matchOut.
            case R.id.back_iv:
                //返回桌面
                matchOut();
                break;
            case R.id.root:
                // Tapping the root clears the selection: the red border goes back to white and the
                // chat bar returns. With nothing selected the tap is ignored.
                if (selectedRedborderPosition != -1) {
                    SimpleDraweeView avatarRedBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(selectedRedborderPosition);
                    avatarRedBorder.setVisibility(View.GONE);

                    SimpleDraweeView avatarWitheBorder = (SimpleDraweeView) user_avatar_rlt.getChildAt(selectedWhiteborderPosition);
                    avatarWitheBorder.setVisibility(View.VISIBLE);

                    bottom_chating_llt.setVisibility(View.VISIBLE);
                    bottom_persion_menu_llt.setVisibility(View.GONE);
                    selectedRoomUser = null;
                    selectedRedborderPosition = -1;
                    selectedWhiteborderPosition = -1;
                }

                break;
            case R.id.match_back_iv:
                //返回桌面
                matchOut();
                break;
            case R.id.call_off_iv:
                //挂断电话
                ChatController.INSTANCE.callOffRoom(this);
                break;
            case R.id.replace_room_iv:
                //换房
                replaceRoom();
                break;
            case R.id.microphone_iv:
                //设置麦克风
                setMicropPhone();
                break;
            case R.id.horn_model_iv:
                //设置模式
                setHornModel();
                break;
            case R.id.send_flower_iv:
                // Needs a selected user and a parsed room; the button sits in the person menu,
                // which only a seat tap shows.
                SendFlowerHelper.sendFlower(getActivityContext(), selectedRoomUser.getUid(), 1
                        , mRoomBean.getRoom().getId());
                break;
            case R.id.chat_private_iv:
                //私聊
                privateChat();
                break;
            case R.id.follow_iv:
                //关注人
                follwer();
                break;

            default:
                break;


        }
    }

    /**
     * Stages 1 and 2 tell ChatController to leave and close the screen. Stage 3 opens MainActivity
     * on top without finishing this screen, so the room call keeps running.
     */
    private void matchOut() {
        //判断是那种取消
        if (enterStatus == 1 || enterStatus == 2) {
            //取消房间
            ChatController.INSTANCE.outChatRoom(getActivity());
            getActivity().finish();
        } else if (enterStatus == 3) {
            //返回桌面
            Intent intent = new Intent(getActivityContext(),MainActivity.class);
            getActivityContext().startActivity(intent);
        }
    }

    /**
     * 私聊
     */
    private void privateChat() {
        // The user is captured now because a room refresh can clear selectedRoomUser before the
        // dialog is confirmed.
        final RoomUserBean user = selectedRoomUser;
        View view = View.inflate(getActivityContext(), R.layout.call_private_layout, null);
        Button btn = (Button) view.findViewById(R.id.call_off_btn);
        TextView cancel_invite_tv = (TextView) view.findViewById(R.id.cancel_invite_tv);
        final Dialog dialog = DialogUtil.ShowDialogForLayout(getActivityContext(), view);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media room exit and the server leave request are sent together; the media
                // result is not waited for. Only the server reply's success clears
                // is_room_chating, closes this screen and opens a private chat with the captured
                // user's uid.
                CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                    @Override
                    public void onOk() {
                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });

                // 退出多人房间
                NetWorkManager.sendRequest(getActivityContext(), 0, "Api/Chatroom/outRoom"
                        , new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
                            @Override
                            public void onOk(String response) {
                                Log.e("frank", "新建私聊退出房间成功");

                                Settings.setBoolean("is_room_chating", false);

                                getActivity().finish();
                                dialog.dismiss();
                                ChatActivity.startChatPersonActivity(getActivityContext(),
                                        2, 2, "" + user.getUid());
                            }

                            @Override
                            public void onError(int code, String message) {

                                Log.e("frank", "新建私聊退出房间失败" + code + message);

                            }
                        });

            }
        });

        // Cancelling closes the dialog and also finishes this screen.
        cancel_invite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * 换房
     */
    private void replaceRoom() {

        DialogUtil.ShowCustomDialog(getActivityContext(), "换房提示", "你确定要离开吗",
                new DialogUtil.DialogImpl() {
                    @Override
                    public void onOk() {
                        // The server room is left and a new room screen opened only after the
                        // media room exit succeeds. On failure the user stays in the current room.
                        // The new screen matches only once the server has answered the leave, or
                        // the match would still find the user in this room (40205).
                        CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                            @Override
                            public void onOk() {
                                Log.e("frank", "退出云信会议聊天房间成功");

                                ChatController.INSTANCE.outChatRoom(getActivityContext(), new ChatController.LoadListener() {
                                    @Override
                                    public void onOk(String json) {
                                        // Success and failure of the server leave do the same:
                                        // close this screen and open a new room screen.
                                        getActivity().finish();
                                        ChatActivity.startChatRoomActivity(getActivityContext(), 1);
                                    }

                                    @Override
                                    public void onFial(int code, String msg) {
                                        getActivity().finish();
                                        ChatActivity.startChatRoomActivity(getActivityContext(), 1);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code) {

                            }
                        });
                    }

                    @Override
                    public void onCancle() {

                    }
                });
    }

    /**
     * 耳机模式
     */
    private void setHornModel() {
        // Speaker mode (1) is the starting state, matching onCallEstablished turning the speaker
        // on; each tap switches between speaker and headset and updates the icon and label.
        if (hornModel == 1) {
            AudioController.INSTANCE.speakerIsEnable(false);
            horn_model_iv.setImageResource(R.mipmap.headset_model);
            horn_model_tv.setText("耳机模式");
            hornModel = 2;
        } else {
            AudioController.INSTANCE.speakerIsEnable(true);
            horn_model_iv.setImageResource(R.mipmap.horn_model);
            horn_model_tv.setText("扬声器模式");
            hornModel = 1;
        }
    }

    /**
     * 麦克风
     */
    private void setMicropPhone() {
        // false means the mic is open, so this tap mutes it. The flag is flipped only after the
        // mute call.
        if (currentMicropPhoneStatus == false) {
            microphone_iv.setImageResource(R.mipmap.microphone_off);
            AudioController.INSTANCE.setMicIsMute(true);
            microphone_tv.setText("话筒静音");
        } else {
            microphone_iv.setImageResource(R.mipmap.microphone_on);
            AudioController.INSTANCE.setMicIsMute(false);
            microphone_tv.setText("话筒开启");
        }
        currentMicropPhoneStatus = !currentMicropPhoneStatus;

    }

    /**
     * 关注
     */
    private void follwer() {

        // The user is captured so the replies update the bean that was tapped even if the
        // selection changes meanwhile.
        final Map<String, String> params = new HashMap<String, String>();
        final RoomUserBean user = selectedRoomUser;
        params.put("uid", "" + selectedRoomUser.getUid());

        // Status 0 sends addFriends and sets it to 1 on success; otherwise delFriends resets it to
        // 0. Each tap thus sends the opposite request to the previous successful one.
        if (selectedRoomUser.getFollow_status() == 0) {

            NetWorkManager.sendRequest(getActivity(), 0, "api/circle/addFriends", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    ToastUtil.showToast("关注成功");
                    follow_iv.setImageResource(R.mipmap.room_chat_no_follow);
                    user.setFollow_status(1);

                }

                @Override
                public void onError(int code, String message) {

                    ToastUtil.showCenterToast(message);

                }
            });
        } else {
            NetWorkManager.sendRequest(getActivity(), 0, "api/circle/delFriends", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    ToastUtil.showToast("取消关注成功");
                    follow_iv.setImageResource(R.mipmap.room_chat_follow);
                    user.setFollow_status(0);

                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showCenterToast(message);
                }
            });
        }


    }

    /**
     * Flower number shown in the running cycle; reset to 1 after each notice.
     */
    private int currentFlowerCount = 1;
    private boolean isFirstMessage = true;

    /**
     * 赠送鲜花
     *
     * @param event
     */
    public void onEventMainThread(ChatRoomEvent event) {
        // EventBus calls methods with this name on the main thread. Each valid flower notice joins
        // the queue, and playback starts only when no notice is current; otherwise onAnimationEnd
        // picks it up later.
        if (event.getCode() == ChatRoomEvent.EVENT_SEND_FLOWER) {
            Log.e("frank", "鲜花赠送提示");
            JPushMessageBean messageBean = event.getMessageBean();
            if (ValidateUtils.isValidate(messageBean)) {
                message_rlt.setVisibility(View.VISIBLE);
                flower_rlt.setVisibility(View.VISIBLE);

                jPushMessageBeanList.add(messageBean);

                if (currenntMessageBean == null) {

                    currenntMessageBean = jPushMessageBeanList.get(0);
                    flower_count_tv.setAnimation(mScaleAnimation);
                    flower_count_tv.startAnimation(mScaleAnimation);

                    FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, messageBean.getAvatar());
                    message_user_name_tv.setText(messageBean.getNickname());
                    message_tv.setText(messageBean.getChannel_type_text());

                    FrescoUtil.INSTANCE.displayNetImage(flower_iv, messageBean.getChannel_type_img());

                }


            }
        }
    }

    /**
     * Pending flower notices; index 0 is the one playing and is removed only once all its flowers
     * have been counted.
     */
    private List<JPushMessageBean> jPushMessageBeanList = new ArrayList<>();


    /************************接口*********************/

    //连接状态的
    @Override
    public void onJoinedChannel(int code, String filePath, String fileName) {
        Log.e("frank", "云信链接状态：" + code);
    }

    //音频简历成功
    @Override
    public void onCallEstablished() {
        // The speaker is turned on to match hornModel 1. The heartbeat is sent once now, because
        // the interval in requestHeaterTime first fires after 60 seconds.
        AudioController.INSTANCE.speakerIsEnable(true);
        Log.e("frank", "音视频简历连接");
        requestHeart();
        requestHeaterTime();
    }


    @Override
    public void onTakeSnapshotResult(String account, boolean success, String filePath) {
    }

    @Override
    public void onConnectionTypeChanged(int netType, int i1) {
    }

    @Override
    public void onLocalRecordEnd(String[] filePath, int recordeType) {

    }


    //新人员进入房间
    @Override
    public void onUserJoined(String account) {
        updateRoom(account);
    }

    /**
     * 更新房间
     *
     * @param account
     */
    private void updateRoom(String account) {
        // Fetches the newcomer's profile, stores it by accid (so a returning user replaces the old
        // entry) and redraws the seats. The banner briefly shows a join notice with the flower
        // hidden; after 5 s any flower notice still playing is shown again.
        ChatController.INSTANCE.getUserInfo(this, account, new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                Log.e("frank", "获取去房间信息成功=" + response);
                RoomUserBean bean = GsonUtils.getModelFromJson(response, RoomUserBean.class);

                mRoomMapUsers.put(bean.getAccid(), bean);

                loadMapData(mRoomMapUsers);

                flower_rlt.setVisibility(View.INVISIBLE);
                FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, bean.getAvatar());
                message_user_name_tv.setText(bean.getNickname());
                message_tv.setText("进入房间");

                // 加载完数据后判断是否有礼物信息，是就显示回去
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //有礼物信息
                        if (currenntMessageBean != null) {
                            flower_rlt.setVisibility(View.VISIBLE);

                            FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, currenntMessageBean.getAvatar());
                            message_user_name_tv.setText(currenntMessageBean.getNickname());
                            message_tv.setText(currenntMessageBean.getChannel_type_text());
                        }
                    }
                }, 5000);
            }

            @Override
            public void onFial(int code, String message) {
                Log.e("frank", "获取房间信息失败" + code + ":" + message);
            }
        });
    }


    //有人离开房间
    @Override
    public void onUserLeave(String account, int event) {
        // Only users already in the seat map produce a notice. Removing the user and redrawing
        // moves later users down one seat: with A, B, C in seats 0–2 and B leaving, C moves to
        // seat 1 and seat 2 is cleared.
        final RoomUserBean bean = mRoomMapUsers.get(account);
        if (ValidateUtils.isValidate(bean)) {
            flower_rlt.setVisibility(View.INVISIBLE);
            FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, bean.getAvatar());
            message_user_name_tv.setText(bean.getNickname());
            message_tv.setText("退出房间");

            // 加载完数据后判断是否有礼物信息，是就显示回去
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //有礼物信息
                    if (currenntMessageBean != null) {
                        flower_rlt.setVisibility(View.VISIBLE);

                        FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, currenntMessageBean.getAvatar());
                        message_user_name_tv.setText(currenntMessageBean.getNickname());
                        message_tv.setText(currenntMessageBean.getChannel_type_text());
                    }
                }
            }, 5000);
            mRoomMapUsers.remove(account);
            //刷新数据
            loadMapData(mRoomMapUsers);
        }
    }

    @Override
    public void onLeaveChannel() {
    }

    @Override
    public void onProtocolIncompatible(int status) {
    }


    @Override
    public void onDisconnectServer() {
    }

    @Override
    public void onNetworkQuality(String account, int quality) {
    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
    }

    @Override
    public void onVideoFpsReported(String account, int fps) {
    }

    @Override
    public void onDeviceEvent(String s, int code, String desc) {
    }


    /**************礼物数据*************/
    private JPushMessageBean currenntMessageBean;


    /**************聊天计时*************/
    private long currentCallTime = 0;


    /**
     * 每60秒发送一次心跳
     */
    public void requestHeaterTime() {
        // Fires every 60 seconds, first after 60 seconds, and posts each request to the UI thread
        // because interval emits on a background scheduler.
        subscription = Observable.interval(60, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestHeart();
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Replies are ignored; a failed heartbeat changes nothing on this screen.
     */
    private void requestHeart() {
        ChatController.INSTANCE.requestHeaterChat(getActivityContext(), new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {

            }

            @Override
            public void onFial(int code, String message) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag;

        // The back key goes through matchOut and is reported as handled; other keys fall through
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            matchOut();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
