/*
 * Runs the one-to-one voice chat screen in one of three entry modes: random matching, sending an
 * invite to a chosen user, or accepting an invite described by a match string. initData asks
 * PersonCallController to match, create and enter a room, and its callbacks step enterStatus
 * forward, which the exit paths read to decide how much to tear down. Once the peer is known,
 * through enterRoomSuccess or the AV observer's onUserJoined, the chat layout appears after 1.5 s,
 * the call clock restarts and a heartbeat runs every 60 s whose failure ends the call. Gift events
 * from EventBus are queued and shown one at a time by a repeating scale animation that counts up
 * to each gift's quantity. enterType is read in findView and used by initData, and the AV observer
 * and EventBus registrations made there are both undone in onDestroy.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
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
import zalviren.com.seekfish.chat.PersonCallController;
import zalviren.com.seekfish.event.ChatRoomEvent;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.view.hall.controller.PersonLocalController;
import zalviren.com.seekfish.view.my.fragment.RechargeFishCoinFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 1v1 聊天页面
 */

public class ChatPersonFragment extends BaseFragment implements AVChatStateObserver , PersonCallController.PersonMatchListener {

    /**
     * Argument keys: TYPE picks the entry mode, TUID carries the invited user for mode 2 and
     * MATCH_INFO the invite data read in the accept branch of initData.
     */
    public static final String MATCH_INFO = "match_info";
    public static final String TYPE = "enterType";
    private static final String TUID = "tuid";
    private int awardCount = 1 ;
    /**
     * 1 means speaker output, 2 earpiece; setHornModel flips it, and the starting value 1 agrees
     * with onCallEstablished turning the speaker on.
     */
    private int hornModel = 1 ;
    /**
     * false while the microphone is live; setMicropPhone mutes on the first tap and flips this
     * flag afterwards.
     */
    private boolean currentMicropPhoneStatus = false;
    private RoomBean mRoomBean;
    /**
     * Progress of room entry: 0 nothing yet, 1 after matchRoomSuccess, 2 after createRoomSuccess,
     * 3 after enterRoomSuccess, 4 once updateRoom has shown the peer; outChatPerson and matchOut
     * branch on it.
     */
    private int enterStatus = 0;
    /**
     * The other party, taken from the room's first user or from the onUserJoined lookup; call-off,
     * report, award, follow, peer leave and heartbeat failure all read it.
     */
    private RoomUserBean mRoomUserBean;
    private String matchInfo;
    /**
     * 1 matching, 2 sending an invite, any other value accepting an invite (enterRoomSuccess
     * checks for 3).
     */
    private int enterType;
    /**
     * Elapsed call time in milliseconds, advanced by the one-second ticker started in initData and
     * reset to 0 when the chat layout is shown.
     */
    private long currentCallTime = 0;
    private Timer timer = new Timer();
    private TimerTask task;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentCallTime += 1000;
            if (currentCallTime < 1000*60*60){
                call_time_tv.setText("通话时间 " +  DateUtil.secondToTime(currentCallTime));
            }else{
                call_time_tv.setText("通话时间 " +  DateUtil.secondToTime_2(currentCallTime));
            }
        }
    };
    private boolean isFirstMessage = true;
    private AudioManager am;
    private MediaPlayer mediaPlayer;
    private String tuid;

    /**
     * Accept path: initData hands MATCH_INFO to enterChatRoom when TYPE is neither 1 nor 2.
     */
    public static ChatPersonFragment newInstance(String match_info, int type){
        ChatPersonFragment fragment = new ChatPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MATCH_INFO,match_info);
        bundle.putInt(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type only, which is all matching (TYPE 1) needs since it has no target user.
     */
    public static ChatPersonFragment newInstance(int type){
        ChatPersonFragment fragment = new ChatPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Invite path: initData reads TUID when TYPE is 2 and passes it to PersonCallController as the
     * target.
     */
    public static ChatPersonFragment newInstance(int type, String tuid) {
        ChatPersonFragment fragment = new ChatPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE,type);
        bundle.putString(TUID,tuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat_person;
    }

    private TextView call_time_tv;
    private SimpleDraweeView user_avatar_iv;
    private TextView username_tv;
    private TextView user_rate_tv;
    private SimpleDraweeView message_user_avatar_iv;
    private TextView message_user_name_tv;
    private TextView message_tv;
    private SimpleDraweeView flower_iv;
    private ImageView call_off_iv;
    private ImageView person_award_iv;
    private ImageView microphone_iv;
    private TextView microphone_tv;
    private ImageView horn_model_iv;
    private TextView horn_model_tv;
    private RippleBackground rippleBackground;
    private ImageView follow_iv;
    private TextView room_user_follow_tv;
    private RelativeLayout matching_layout_rlt;
    private RelativeLayout chating_layout_rlt;
    private SimpleDraweeView match_user_avatar_iv;
    private TextView match_status_tv;
    private ImageView match_back_iv;
    private AnimationSet mAnimationSet;
    private ScaleAnimation mScaleAnimation;
    private AlphaAnimation mAlphaAnimation;
    private RelativeLayout message_rlt;
    private RelativeLayout enter_invite_window_rlt;
    private TextView flower_count_tv;

    private RelativeLayout enter_is_invite;
    private TextView cancel_invite_tv;

    /**
     * Registers this fragment for AV call state, reads the entry mode, binds the views and shows
     * the matching layout only for mode 1; other modes start on the chat layout, with the invite
     * banner made visible later in initData.
     */
    @Override
    protected void findView() {
        AVChatManager.getInstance().observeAVChatState(this, true);
        if (getArguments() != null) {
            enterType = getArguments().getInt(TYPE);
        }
        call_time_tv = $(R.id.call_time_tv);
        user_avatar_iv = $(R.id.user_avatar_iv);
        username_tv = $(R.id.username_tv);
        user_rate_tv = $(R.id.user_rate_tv);
        message_user_avatar_iv = $(R.id.message_user_avatar_iv);
        message_user_name_tv = $(R.id.message_user_name_tv);
        message_tv = $(R.id.message_tv);
        flower_iv = $(R.id.flower_iv);
        call_off_iv = $(R.id.call_off_iv);
        person_award_iv = $(R.id.person_award_iv);
        microphone_iv = $(R.id.microphone_iv);
        microphone_tv = $(R.id.microphone_tv);
        horn_model_iv = $(R.id.horn_model_iv);
        horn_model_tv = $(R.id.horn_model_tv);
        rippleBackground = $(R.id.content);
        follow_iv = $(R.id.follow_iv);
        room_user_follow_tv = $(R.id.room_user_follow_tv);

        matching_layout_rlt = $(R.id.matching_layout_rlt);
        chating_layout_rlt = $(R.id.chating_layout_rlt);
        match_user_avatar_iv = $(R.id.match_user_avatar_iv);
        match_status_tv = $(R.id.match_status_tv);
        match_back_iv = $(R.id.match_back_iv);
        message_rlt = $(R.id.message_rlt);
        enter_invite_window_rlt = $(R.id.enter_invite_window_rlt);
        flower_count_tv = $(R.id.flower_count_tv);
        enter_is_invite = $(R.id.enter_is_invite);
        cancel_invite_tv = $(R.id.cancel_invite_tv);

        if(enterType == 1){
            matching_layout_rlt.setVisibility(View.VISIBLE);
            chating_layout_rlt.setVisibility(View.GONE);
        }else{
            matching_layout_rlt.setVisibility(View.GONE);
            chating_layout_rlt.setVisibility(View.VISIBLE);
        }
        initListener();
    }
    /**
     * Publishes itself on the host so ChatActivity can reach the fragment in front; the cast
     * assumes the host is a ChatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatActivity activity = (ChatActivity) getActivity();
        activity.resumeChatFragment = this;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes each registration: EventBus from initData, the AV observer from findView, both
     * interval subscriptions, and the ringtone player if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AVChatManager.getInstance().observeAVChatState(this,false);
        unSubscription();
        timer.cancel();
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    /**
     * Stops the heartbeat and the call clock; the null checks cover a fragment that never started
     * one. Also called on hang-up, peer leave and heartbeat failure.
     */
    private void unSubscription() {
        if (subscription != null){
            subscription.unsubscribe();
        }
        if (timerSubscription != null){
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Every listener is this fragment, so all these clicks arrive in onClick.
     */
    private void initListener() {
        $(R.id.back_iv).setOnClickListener(this);
        $(R.id.report_tv).setOnClickListener(this);
        $(R.id.cancel_match_btn).setOnClickListener(this);
        call_off_iv.setOnClickListener(this);
        person_award_iv.setOnClickListener(this);
        microphone_iv.setOnClickListener(this);
        horn_model_iv.setOnClickListener(this);
        follow_iv.setOnClickListener(this);
        match_back_iv.setOnClickListener(this);

        cancel_invite_tv.setOnClickListener(this);
    }

    /**
     * Heartbeat interval created by requestHeaterTime.
     */
    private Subscription subscription ;
    /**
     * One-second call clock created in initData.
     */
    private Subscription timerSubscription;
    /**
     * Gift at the head of jPushMessageBeanList whose count the flower animation is showing; set to
     * null between gifts.
     */
    private JPushMessageBean currenntMessageBean;

    @Override
    protected void initData() {
        // Removed in onDestroy; onEventMainThread receives the gift and refusal events through
        // this registration.
        EventBus.getDefault().register(this);
        initFloweraAnimation();
        if (enterType == 2){
            Log.e("chatlog","私聊邀请");
            // The invite sender hears a looping ringtone until the peer accepts or refuses or the
            // user leaves.
            playMusic();
            String tuid = getArguments().getString(TUID);
            enter_is_invite.setVisibility(View.VISIBLE);
            // 3 for an invite with a target, 2 for random matching with an empty target; the value
            // goes straight to PersonCallController.
            matchType = 3;
            PersonCallController.INSTANCE.enterPersonChatRoom(this,matchType,tuid,this);
        }else if (enterType == 1){
            Log.e("chatlog","缘分匹配");
            matching_layout_rlt.setVisibility(View.VISIBLE);
            rippleBackground.startRippleAnimation();
            matchType = 2;
            PersonCallController.INSTANCE.enterPersonChatRoom(this,matchType,"",this);
        }else{
            Log.e("chatlog","接受私聊邀请");
            String data = getArguments().getString(MATCH_INFO);
            enter_is_invite.setVisibility(View.VISIBLE);
            // The accepting side cannot cancel from the banner, so the button stays inert while
            // the room is entered.
            cancel_invite_tv.setClickable(false);
            PersonCallController.INSTANCE.enterChatRoom(data,this,this);
        }
        // This ticks from the moment the fragment loads, matching phase included. currentCallTime
        // is reset to 0 when the chat layout is shown, so the visible time counts from then.
        // Interval ticks do not arrive on the main thread, which is why the time is counted and
        // the text set through runOnUiThread, where the reset also runs. The tick is skipped once
        // the fragment has no activity.
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentCallTime += 1000;
                                // 1000*60*60 is one hour in milliseconds; from 3,600,000 on, the
                                // other DateUtil formatter is used.
                                if (currentCallTime < 1000*60*60){
                                    call_time_tv.setText("通话时间 " +  DateUtil.secondToTime(currentCallTime));
                                }else{
                                    call_time_tv.setText("通话时间 " +  DateUtil.secondToTime_2(currentCallTime));
                                }
                            }
                        });
                    }
                }
            });
    }

    /**
     * Loops the bundled ringtone through the speaker in normal audio mode; on IOException only the
     * stack trace is printed and no sound plays.
     */
    private void playMusic() {
        try {
            AssetFileDescriptor afd = getActivityContext().getAssets().openFd("in_form_music.mp3");
            am = (AudioManager) getActivityContext().getSystemService(Context.AUDIO_SERVICE);
            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer = new MediaPlayer();
            //设置指定音频文件到媒体播放器
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset
                    (), afd.getLength());
            // Closing the asset descriptor once setDataSource has returned is allowed by
            // MediaPlayer, which no longer needs the caller's descriptor.
            afd.close();
            mediaPlayer.setLooping(true);
            // prepare() is synchronous, so start() can follow directly without a prepared
            // listener.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the gift counter animation: flower_count_tv shrinks from 2.7x to 1x around its centre
     * over one second, repeating without end, and the listener turns each repeat into the next
     * count.
     */
    private void initFloweraAnimation() {
        float pivot = 0.5f;
        mScaleAnimation = new ScaleAnimation(2.7f, 1f, 2.7f, 1f, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF,pivot);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setFillEnabled(true);
        // Fill after but not before, so between runs the view stays at the final 1x scale.
        mScaleAnimation.setFillBefore(false);
        mScaleAnimation.setFillAfter(true);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);

        mAlphaAnimation = new AlphaAnimation(0,1);
        mAlphaAnimation.setDuration(800);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);

        mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);
        // setAnimation only attaches it; it runs when startAnimation is called from the event
        // handler or from onAnimationEnd.
        flower_count_tv.setAnimation(mScaleAnimation);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flower_count_tv.setText("X"+currentFlowerCount);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (jPushMessageBeanList.size() > 0){
                    currenntMessageBean = jPushMessageBeanList.get(0);
                    flower_count_tv.startAnimation(mScaleAnimation);
                    FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, currenntMessageBean.getAvatar());
                    message_user_name_tv.setText(currenntMessageBean.getNickname());
                    message_tv.setText(currenntMessageBean.getChannel_type_text());

                    FrescoUtil.INSTANCE.displayNetImage(flower_iv, currenntMessageBean.getChannel_type_img());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                currentFlowerCount ++;
                if (currentFlowerCount > currenntMessageBean.getChannel_type_nums()){
                    jPushMessageBeanList.remove(0);
                    currentFlowerCount = 1 ;
                    currenntMessageBean = null;
                    mScaleAnimation.cancel();
                }else{
                    flower_count_tv.setText("X"+currentFlowerCount);
                }
            }
        });
    }

    @Override
    public void matchRoomSuccess() {
        Log.e("chatlog","匹配成功");
        enterStatus = 1;
    }

    @Override
    public void matchRoomFaile(int code, String message) {
        Log.e("chatlog","匹配失败"+message);
        // Every failure code ends the same way: leave the chat room and finish the activity. The
        // code only changes the toast. 40205 shows the server's message, 40303 appends a request
        // to recharge.
        if (code == 40205) {
            ToastUtil.showCenterToast(message);
        } else if (code == 40303){
            ToastUtil.showCenterToast(message+",请充值");
        } else {
            ToastUtil.showCenterToast("匹配房间有误:"+message+",请稍后再试");
        }
        ChatController.INSTANCE.outChatRoom(getActivity());
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void createRoomSuccess() {
        Log.e("chatlog","创建成功");
        enterStatus = 2;
    }

    @Override
    public void createRoomFaile(int code) {
        Log.e("chatlog","创建失败");
        ChatController.INSTANCE.outChatRoom(getActivity());
        ToastUtil.showCenterShortToast("程序开了个小差，请稍候再试");
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * 2 for matching and 3 for an invite, set in initData; the accept path leaves it at 0.
     */
    private int matchType;
    @Override
    public void enterRoomSuccess(int type, RoomBean roomBean) {
        Log.e("chatlog","进入成功");
        // The match or invite was given up (outChatPerson) while the channel was being joined:
        // leave it again.
        if (getActivity() == null || getActivity().isFinishing()) {
            CallController.INSTANCE.outSessionMultiRoom();
            return;
        }
        enterStatus = 3;
        if (type == 2) {
            if (ValidateUtils.isValidate(roomBean)){
                RoomUserBean roomUser = roomBean.getUser_list().get(0);
                mRoomUserBean = roomUser;
                // Mode 1 also fills the match banner and mode 3 updates the invite banner text;
                // every mode then fills the chat header below.
                if(enterType == 1){
                    FrescoUtil.INSTANCE.displayNetImage(match_user_avatar_iv,roomUser.getAvatar());
                    match_status_tv.setText("缘分匹配成功,Ta叫"+roomUser.getNickname());
                }else if (enterType == 3){
                    cancel_invite_tv.setText("正在进入界面");
                }
                FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv,roomUser.getAvatar());
                username_tv.setText(roomUser.getNickname());
                user_rate_tv.setText("通话费率: " + roomBean.getRoom().getVoice_fee()+"积分/分钟");

                // follow_status 1 selects the room_chat_no_follow image and any other value
                // room_chat_follow.
                if (mRoomUserBean.getFollow_status() == 1){
                    follow_iv.setImageResource(R.mipmap.room_chat_no_follow);
                }else{
                    follow_iv.setImageResource(R.mipmap.room_chat_follow);
                }
                // The 1.5 s delay keeps the match or invite banner on screen before the chat
                // layout replaces it; on this path enterStatus stays 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        matching_layout_rlt.setVisibility(View.GONE);
                        enter_is_invite.setVisibility(View.GONE);
                        chating_layout_rlt.setVisibility(View.VISIBLE);
                        // Resetting here makes the shown call time count from when chatting
                        // starts, not from when the fragment loaded.
                        currentCallTime = 0;
                        call_time_tv.setVisibility(View.VISIBLE);
                        requestHeart();
                        requestHeaterTime();
                    }
                }, 1500);

            }
        }
    }

    @Override
    public void enterRoomFaile(int code) {
        Log.e("chatlog","进入失败");
        ChatController.INSTANCE.outChatRoom(getActivity());
        ToastUtil.showCenterShortToast("程序开了个小差，请稍候再试");
        getActivity().finish();
    }

    /**
     * Both match cancel buttons confirm in a dialog and then tear down through outChatPerson,
     * while back_iv uses matchOut, which never leaves the AV session.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                matchOut();
            break;
            case R.id.cancel_invite_tv:
                outChatPerson();
            break;
            case R.id.match_back_iv:
                DialogUtil.showDefaultDialog(getActivityContext(), "提示", "您确定要退出匹配吗？", new DialogUtil.DialogImpl() {
                    @Override
                    public void onOk() {
                        outChatPerson();
                    }
                    @Override
                    public void onCancle() {
                    }
                });
            break;
            case R.id.call_off_iv:
                // Hang-up passes 1 to callOffPerson with the peer's name and avatar, then stops
                // the clock and heartbeat.
                ChatController.INSTANCE.callOffPerson(this,1,mRoomUserBean.getNickname(),mRoomUserBean.getAvatar());
                unSubscription();
            break;
            case R.id.microphone_iv:
                setMicropPhone();
            break;
            case R.id.horn_model_iv:
                setHornModel();
            break;
            case R.id.follow_iv:
                PersonLocalController.INSTANCE.follwer(this,mRoomUserBean,follow_iv);
            break;
            case R.id.cancel_match_btn:
                DialogUtil.showDefaultDialog(getActivityContext(), "提示", "您确定要退出匹配吗？", new DialogUtil.DialogImpl() {
                    @Override
                    public void onOk() {
                        outChatPerson();
                    }

                    @Override
                    public void onCancle() {
                    }
                });
            break;
            case R.id.report_tv:
                PersonLocalController.INSTANCE.report(this,mRoomUserBean);
            break;
            case R.id.person_award_iv:
                PersonLocalController.INSTANCE.sendaward(this,mRoomUserBean);
            break;
        }
    }

    /**
     * Tears down as far as enterStatus says was reached: 1 or 2 leave the chat room, 3 or 4 also
     * leave the AV session, and 0 leaves nothing. The ringtone is stopped and the activity
     * finishes in every case.
     */
    private void outChatPerson() {
        if (enterStatus == 1 || enterStatus == 2){
            ChatController.INSTANCE.outChatRoom(getActivity());
        }else if (enterStatus == 3||enterStatus == 4){
            ChatController.INSTANCE.outChatRoom(getActivity());
            CallController.INSTANCE.outSessionMultiRoom();
        }
        if (mediaPlayer != null){
            mediaPlayer.stop();
        }
        getActivity().finish();
    }
    /**
     * Back action: at 1 or 2 it finishes and leaves the chat room; at 3 or 4 it opens MainActivity
     * on top without calling any leave method; at 0 it does nothing.
     */
    private void matchOut(){
        if (enterStatus == 1 || enterStatus == 2){
            getActivity().finish();
            ChatController.INSTANCE.outChatRoom(getActivity());
        }else if (enterStatus == 3||enterStatus == 4){
            Intent intent = new Intent(getActivityContext(), MainActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Toggles between speaker (1) and earpiece (2), keeping the icon and label in step with
     * AudioController.
     */
    private void setHornModel() {
        if (hornModel == 1){
            AudioController.INSTANCE.speakerIsEnable(false);
            horn_model_iv.setImageResource(R.mipmap.headset_model);
            horn_model_tv.setText("耳机模式");
            hornModel = 2;

        }else{
            AudioController.INSTANCE.speakerIsEnable(true);
            horn_model_iv.setImageResource(R.mipmap.horn_model);
            horn_model_tv.setText("扬声器模式");
            hornModel = 1;
        }
    }

    /**
     * Mutes or unmutes through AudioController according to the current flag, then flips the flag
     * so the next tap does the opposite.
     */
    private void setMicropPhone() {
        if (!currentMicropPhoneStatus){
            microphone_iv.setImageResource(R.mipmap.microphone_off);
            AudioController.INSTANCE.setMicIsMute(true);
            microphone_tv.setText("话筒静音");
        }else{
            microphone_iv.setImageResource(R.mipmap.microphone_on);
            AudioController.INSTANCE.setMicIsMute(false);
            microphone_tv.setText("话筒开启");
        }
        currentMicropPhoneStatus = !currentMicropPhoneStatus;
    }
    /**
     * Count shown for the head gift, running from 1 up to its channel_type_nums.
     */
    private int currentFlowerCount = 1;
    /**
     * Gifts waiting to be animated, oldest first; the head is removed once its count completes.
     */
    private List<JPushMessageBean> jPushMessageBeanList = new ArrayList<>();

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so views are touched
     * directly here.
     */
    public void onEventMainThread(ChatRoomEvent event){
        switch (event.getCode()){
            case ChatRoomEvent.EVENT_SEND_FISHGOLD:
                JPushMessageBean messageBean = event.getMessageBean();
                // A valid gift is queued and the animation restarted with the queue head as
                // current; the sender, text and image shown are those of the gift just received.
                if (ValidateUtils.isValidate(messageBean)) {
                    message_rlt.setVisibility(View.VISIBLE);
                    jPushMessageBeanList.add(messageBean);
                    currenntMessageBean = jPushMessageBeanList.get(0);
                    flower_count_tv.startAnimation(mScaleAnimation);
                    FrescoUtil.INSTANCE.displayNetImage(message_user_avatar_iv, messageBean.getAvatar());
                    message_user_name_tv.setText(messageBean.getNickname());
                    message_tv.setText(messageBean.getChannel_type_text());
                    FrescoUtil.INSTANCE.displayNetImage(flower_iv, messageBean.getChannel_type_img());
                }
                else {
                    // Invalid data leaves the queue untouched and sets an empty bean as current.
                    currenntMessageBean = new JPushMessageBean();
                }
            break;
            case ChatRoomEvent.REFUSE_INVITE:
                // A refusal matters only to the invite sender: the ringtone stops and the banner
                // becomes a red, clickable exit button.
                if(enterType == 2){
                    cancel_invite_tv.setText("对方拒绝，点击退出");
                    mediaPlayer.stop();
                    cancel_invite_tv.setClickable(true);
                    enter_invite_window_rlt.setBackgroundResource(R.drawable.invite_red_bg_shape);
                }
            break;
        }
    }


    @Override
    public void onCallEstablished() {
        Log.e("chatlog","onCallEstablished");
        AudioController.INSTANCE.speakerIsEnable(true);
    }


    @Override
    public void onUserJoined(String account) {
        updateRoom(account);
    }

    @Override
    public void onUserLeave(String account, int reason)
    {
        CallController.INSTANCE.outSessionMultiRoom();
        unSubscription();
        ChatController.INSTANCE.outPersonChatRoom(this, 2,-1,mRoomUserBean.getNickname(),mRoomUserBean.getAvatar());
        Log.e("chatlog","对方用户退出");

    }

    /**
     * Looks up the joined account and stores the result as the peer before checking it; on valid
     * data it fills the banner for the current mode and the chat header, then after 1.5 s shows
     * the chat layout, sets enterStatus 4 and starts the clock and heartbeat.
     */
    private void updateRoom(String account) {
        ChatController.INSTANCE.getUserInfo(this,account,new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                Log.e("chatlog","获取房间信息成功="+response);
                RoomUserBean bean = GsonUtils.getModelFromJson(response,RoomUserBean.class);
                mRoomUserBean = bean;
                if (ValidateUtils.isValidate(bean)){
                    FrescoUtil.INSTANCE.displayNetImage(match_user_avatar_iv, bean.getAvatar());
                    if(enterType == 1){
                        match_status_tv.setText("缘分匹配成功,Ta叫"+bean.getNickname());
                        FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, bean.getAvatar());
                    }else if (enterType == 2){
                        cancel_invite_tv.setText("对方接受，正在进入界面");
                        cancel_invite_tv.setClickable(false);
                        mediaPlayer.stop();
                    }
                    username_tv.setText(bean.getNickname());

                    FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv,bean.getAvatar());
                    user_rate_tv.setText("通话费率: " + bean.getVoice_fee()+"积分/分钟");

                    if (mRoomUserBean.getFollow_status() == 1){
                        follow_iv.setImageResource(R.mipmap.room_chat_no_follow);
                    }else{
                        follow_iv.setImageResource(R.mipmap.room_chat_follow);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            matching_layout_rlt.setVisibility(View.GONE);
                            enter_is_invite.setVisibility(View.GONE);
                            chating_layout_rlt.setVisibility(View.VISIBLE);
                            enterStatus = 4;
                            currentCallTime = 0;
                            call_time_tv.setVisibility(View.VISIBLE);
                            requestHeart();
                            requestHeaterTime();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFial(int code, String message) {
                Log.e("chatlog","获取房间信息失败"+code+":"+message);
            }
        });
    }

    public void requestHeaterTime(){
         // The first tick fires only after 60 s, which is why requestHeart is also called directly
         // just before this is started. Each tick sends the heartbeat on the UI thread, and a tick
         // is dropped once the fragment has no activity. Both the room entry and the other user's
         // arrival start it, so a running one is stopped first.
         if (subscription != null){
             subscription.unsubscribe();
         }
         subscription = Observable.interval(60, TimeUnit.SECONDS)
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (getActivity() != null){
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
     * Sends one heartbeat. A reply whose surplus_time is below 180 (3*60) opens a dialog offering
     * a recharge, and since each heartbeat repeats the check, a new dialog can appear every minute
     * while it stays low.
     */
    private void requestHeart() {
        ChatController.INSTANCE.requestHeaterChat(getActivityContext(), new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                Log.e("chatlog","房间心跳"+response);
                long surplusTime = GsonUtils.getLongFromJsonData(response, "surplus_time");

                if (surplusTime < 3*60){
                    View view = View.inflate(getActivityContext(), R.layout.surplus_time_dialog_layout, null);
                    TextView call_no_btn = (TextView) view.findViewById(R.id.call_no_btn);
                    TextView call_yes_btn = (TextView) view.findViewById(R.id.call_yes_btn);
                    final Dialog dialog = DialogUtil.ShowDialogForLayout(getActivityContext(), view);
                    call_no_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    call_yes_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the recharge screen with addFragment; this button does not
                            // dismiss the dialog.
                            addFragment(new RechargeFishCoinFragment(),true);
                        }
                    });

                }
            }

            @Override
            public void onFial(int code, String message) {
                Log.e("chatlog","fial code:"+code+message);
                CallController.INSTANCE.outSessionMultiRoom();
                ChatController.INSTANCE.outPersonChatRoom(ChatPersonFragment.this,3,code,mRoomUserBean.getNickname(),mRoomUserBean.getAvatar());
                View view = View.inflate(getActivityContext(), R.layout.call_off_layout, null);
                TextView call_off_btn = (TextView) view.findViewById(R.id.call_off_btn);
                TextView content = (TextView) view.findViewById(R.id.content);
                content.setText(""+message);
                unSubscription();
                call_off_btn.setVisibility(View.GONE);
                final Dialog dialog = DialogUtil.ShowDialogForLayout(getActivityContext(), view);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },3000);
            }
        });
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile) {
    }

    @Override
    public void onLocalRecordEnd(String[] strings, int i) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {

    }

    @Override
    public void onVideoFpsReported(String s, int i) {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onProtocolIncompatible(int i) {

    }

    @Override
    public void onDisconnectServer() {

    }

    @Override
    public void onNetworkQuality(String s, int i) {

    }

    @Override
    public void onTakeSnapshotResult(String s, boolean b, String s1) {

    }

    @Override
    public void onConnectionTypeChanged(int i, int i1) {

    }

    @Override
    public void onDeviceEvent(String s, int i, String s1) {

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            matchOut();
            back = true;
        }
        return back;
    }
}
