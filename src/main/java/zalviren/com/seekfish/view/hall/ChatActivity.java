/*
 * Hosts one chat screen: a room chat fragment, or a person chat fragment, placed in R.id.root_view
 * according to the extras that the static start methods write and onCreate reads back. The
 * activity subscribes to EventBus in onCreate and unsubscribes in onDestroy. Between them, the
 * isResume flag limits which bus events have any effect. onPause starts ChatBackgroundService when
 * the "is_yunxin_chating" setting is true. onResume stops it if MainApp reports it running, then
 * shows any invite that MainApp holds. Back presses go to resumeChatFragment, which this class
 * only reads.
 */
package zalviren.com.seekfish.view.hall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.chat.PersonInviteHelper;
import zalviren.com.seekfish.event.BackgroundRuningEvent;
import zalviren.com.seekfish.event.ChatActivityIsRunEvent;
import zalviren.com.seekfish.event.InviteMessageEvent;
import zalviren.com.seekfish.service.ChatBackgroundService;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.view.hall.fragment.ChatPersonFragment;
import zalviren.com.seekfish.view.hall.fragment.ChatRoomFragment;

public class ChatActivity extends BaseActivity{
    /**
     * These extra keys are shared by the start methods and onCreate, so a key renamed on only one
     * side silently falls back to the getIntExtra defaults.
     */
    private static final String START_TYPE = "start_type";
    private static final String CHAT_PERSON_ENTER_TYPE = "chat_person_enter_type";
    private static final String CHAT_PERSON_TUID = "chat_person_tuid";
    private static final String MATCH_INFO = "match_info";

    /**
     * A value of 1 selects the room fragment, and any other value takes the person branch.
     */
    private int start_type;
    /**
     * This is true only between onResume and onPause, so bus events that arrive while the screen
     * is hidden are ignored.
     */
    private boolean isResume;
    public Fragment resumeChatFragment = null;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen. The match info is used
     * only when the enter type is 3.
     */
    public static void startChatPersonGoRoomActivity(Context context, int type , int  chatPersonEnterType, String mtchInfo){
        if(context != null){
            Intent intent = new Intent(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(START_TYPE, type);
            intent.putExtra(CHAT_PERSON_ENTER_TYPE, chatPersonEnterType);
            intent.putExtra(MATCH_INFO, mtchInfo);
            context.startActivity(intent);
        }
    }


    /**
     * The tuid is read only when the enter type is 2, and for other types it is ignored.
     */
    public static void startChatPersonActivity(Context context, int type , int  chatPersonEnterType, String tuid){
        if(context != null){
            Intent intent = new Intent(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(START_TYPE, type);
            intent.putExtra(CHAT_PERSON_ENTER_TYPE, chatPersonEnterType);
            intent.putExtra(CHAT_PERSON_TUID, tuid);
            context.startActivity(intent);
        }
    }

    /**
     * No tuid or match info is carried, so enter type 2 receives a null tuid and enter type 3
     * receives null match info.
     */
    public static void startChatPersonActivity(Context context, int type , int  chatPersonEnterType){
        if(context != null){
            Intent intent = new Intent(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(START_TYPE, type);
            intent.putExtra(CHAT_PERSON_ENTER_TYPE, chatPersonEnterType);
            context.startActivity(intent);
        }
    }

    /**
     * With no enter-type extra, a type other than 1 reaches the person branch with the default -1,
     * and no fragment is added.
     */
    public static void startChatRoomActivity(Context context, int type){
        if(context != null){
            Intent intent = new Intent(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(START_TYPE, type);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so the bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        isResume = true;
        //检测是否后台运行过，有就停掉
        if(MainApp.backGroundChatServiceISRun){
            Intent intent = new Intent(this, ChatBackgroundService.class);
            stopService(intent);
        }

        // An invite stored on MainApp is shown once and then cleared, so the next resume does not
        // show it again.
        if(MainApp.getInstance().inviteMessageEvent != null){
            showMessageDialog(MainApp.getInstance().inviteMessageEvent);
            MainApp.getInstance().inviteMessageEvent = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResume = false;
        //启动后台
        if(Settings.getBoolean("is_yunxin_chating", false)){
            Log.e("devlog","adsfasdf");
            startChatService();
        }
    }

    private void startChatService(){
        Intent intent = new Intent(ChatActivity.this, ChatBackgroundService.class);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // If the extra is missing, the default of 1 opens the room chat.
        start_type = intent.getIntExtra(START_TYPE,1);
        String matchInfo = intent.getStringExtra(MATCH_INFO);

        if(start_type == 1) {
            //聊天室通讯
            getSupportFragmentManager().beginTransaction().replace(R.id.root_view, new ChatRoomFragment()).commit();
        }else{
            //个人通讯
            int personEnterType = intent.getIntExtra(CHAT_PERSON_ENTER_TYPE,-1);
            if(personEnterType == 1){
                getSupportFragmentManager().beginTransaction().replace(R.id.root_view, ChatPersonFragment.newInstance(personEnterType)).commit();
            }else if(personEnterType == 2){
                String tuid = intent.getStringExtra(CHAT_PERSON_TUID);
                getSupportFragmentManager().beginTransaction().replace(R.id.root_view, ChatPersonFragment.newInstance(personEnterType, tuid)).commit();
            }else if(personEnterType == 3){
                // The two-argument newInstance overloads are told apart by argument order: (int,
                // String) for the tuid case and (String, int) for match info.
                getSupportFragmentManager().beginTransaction().replace(R.id.root_view, ChatPersonFragment.newInstance(matchInfo, personEnterType)).commit();
            }
        }
    }


    /**
     * This acts only while resumed. Code 1001 stops the background service, 1002 shows a toast and
     * starts it, and other codes do nothing.
     */
    public void onEventMainThread(BackgroundRuningEvent event){
        if(isResume){
            switch (event.getCode()){
                case 1001:
                    Intent intent1 = new Intent(ChatActivity.this, ChatBackgroundService.class);
                    stopService(intent1);
                    break;
                case 1002:
                    ToastUtil.showCenterToast("寻鱼进入后台，点击悬浮窗可进入聊天");
                    Intent intent = new Intent(ChatActivity.this, ChatBackgroundService.class);
                    startService(intent);
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's return value becomes the result, so it decides whether the back press is
        // consumed. A null or other fragment type falls through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK &&resumeChatFragment != null){
            if(resumeChatFragment instanceof ChatPersonFragment){
                return ((ChatPersonFragment)resumeChatFragment).onKeyDown(keyCode, event);
            }else if(resumeChatFragment instanceof ChatRoomFragment){
                return ((ChatRoomFragment)resumeChatFragment).onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This finishes without checking isResume, so every registered instance closes, even when
     * paused.
     */
    public void onEventMainThread(ChatActivityIsRunEvent event){
        finish();
    }

    public void onEventMainThread(InviteMessageEvent event){
        // An invite that arrives while paused or in the background is dropped here. onResume shows
        // only the one stored on MainApp.
        if(isResume && MainApp.getInstance().isAppOnForeground()){
            showMessageDialog(event);
        }

    }

    private void showMessageDialog(final InviteMessageEvent event) {
        // A confirm type of 1 finishes this activity, and other types leave it open.
        PersonInviteHelper.INSTANCE.managerInviteMessage(this,event, new PersonInviteHelper.GoInRoomListener() {
            @Override
            public void onOK(int type) {
                if(type == 1){
                    finish();
                }
            }
        });
    }
}
