/*
 * Shows the hall: the current user's nickname and avatar read from stored preferences, a way to
 * the personal page, and two match buttons that start ChatActivity. Before matching, both buttons
 * check the is_room_chating flag set by the matching screen. If the background chat service is
 * running, they offer to bring the running chat to the front; otherwise they leave the old chat
 * room and start a new match. The second button first asks for confirmation, since its dialog says
 * it spends fish coins or points. The fragment listens on EventBus only between onResume and
 * onPause, and it reloads the profile when a page event with signature 2 arrives.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.view.my.fragment.PersonalMainFragment;

import java.util.Map;

/**
 * 主界面大厅Fragment
 */
public class HallFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 显示本人昵称
     */
    private TextView fish_user_name;
    /**
     * 鱼人本人头像
     */
    private SimpleDraweeView user_avatar_iv;
    private String mResponse;
    /**
     * 本人资料信息
     */
    private UserBean userBean;
    private Map<String, String> params;


    @Override
    public boolean isShowBackground() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.hall_fragment;
    }

    @Override
    protected void findView() {
        user_avatar_iv = $(R.id.user_avatar_iv);
        fish_user_name = $(R.id.fish_user_name);

        user_avatar_iv.setOnClickListener(this);
        $(R.id.wechat_rechatge).setOnClickListener(this);
        $(R.id.alipay_rechatge).setOnClickListener(this);
        $(R.id.setting_iv).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        loadData();

    }

    /**
     * Reads the user from preferences each time, so a reload after an event shows edits made
     * elsewhere.
     */
    private void loadData() {
        userBean = UserHelper.getCurrentUserFromSP();

        fish_user_name.setText(userBean.getNickname());
        FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, userBean.getAvatar());//加载

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the avatar and the settings icon open the same personal page.
            case R.id.user_avatar_iv://头像
            case R.id.setting_iv://设置
                //个人信息页面
                addFragment(PersonalMainFragment.newInstance(mResponse), true);
                break;
            case R.id.wechat_rechatge://随机匹配
                // If the flag is set and the service is running, the user is only offered a way
                // back to the chat; cancelling changes nothing.
                if (Settings.getBoolean("is_room_chating", false)){
                    if (MainApp.backGroundChatServiceISRun) {
                        DialogUtil.showDefaultDialog(getActivityContext(), "提示", "您当前正在聊天中,点击确定进入当前聊天", new DialogUtil.DialogImpl() {
                            @Override
                            public void onOk() {
                                Intent intent = new Intent(getActivityContext(), ChatActivity.class);
                                // The chat screen running in the background comes back to the front.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getActivityContext().startActivity(intent);

                            }

                            @Override
                            public void onCancle() {

                            }
                        });

                    } else {
                        // If the flag is set but the service is not running, the chat room is left
                        // first, and then a new random match starts.
                        ChatController.INSTANCE.outChatRoom(getActivityContext());
                        ChatActivity.startChatRoomActivity(getActivityContext(), 1);

                    }
                }else{
                    ChatActivity.startChatRoomActivity(getActivityContext(), 1);
                }
                break;
            case R.id.alipay_rechatge://缘份匹配
                // The confirmation comes before the in-chat check, so the cost warning appears
                // even when the user is then only sent back to a running chat.
                DialogUtil.showDefaultDialog(getActivityContext(), "提示", "缘分匹配需要消费您的鱼币或者积分，你确定要进入匹配吗？", new DialogUtil.DialogImpl() {
                    @Override
                    public void onOk() {

                        if (Settings.getBoolean("is_room_chating", false)) {
                            if (MainApp.backGroundChatServiceISRun) {
                                DialogUtil.showDefaultDialog(getActivityContext(), "提示", "您当前正在聊天中,点击确定进入当前聊天", new DialogUtil.DialogImpl() {
                                    @Override
                                    public void onOk() {
                                        Intent intent = new Intent(getActivityContext(), ChatActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        getActivityContext().startActivity(intent);

                                    }

                                    @Override
                                    public void onCancle() {

                                    }
                                });
                            } else {
                                ChatController.INSTANCE.outChatRoom(getActivityContext());
                                // Same in-chat check as the random match, but this path opens the
                                // person match with the fixed arguments 2 and 1.
                                ChatActivity.startChatPersonActivity(getActivityContext(), 2, 1);
                            }
                        } else {
                            ChatActivity.startChatPersonActivity(getActivityContext(), 2, 1);
                        }
                    }

                    @Override
                    public void onCancle() {

                    }
                });


                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // MainActivity's isFragment is cleared each time the hall resumes.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.isFragment = false;

        }

        // Registered here and unregistered in onPause, so events posted while the screen is paused
        // are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus delivers this on the main thread because of its name; only signature "2" refreshes
     * the name and avatar, and other values are ignored.
     */
    public void onEventMainThread(UserInfoPageEvent event)  {
        //主页消息
        if (event.getSigntrue().equals("2")) {
            //头像

            loadData();
        }
    }
}
