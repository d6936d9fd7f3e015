/*
 * Shows one user's home page and lets the viewer follow, send a flower or start a private chat.
 * newInstance stores the uid in the arguments, findView wires the clicks and reads it back, and
 * initData loads the profile from the user-center endpoint. A successful load fills userBean,
 * which stays null until then and is checked before every action that uses it, and refreshView
 * copies it into the views. Following switches between the add and delete endpoints and updates
 * userBean's follow flag and the icon only on success.
 */
package zalviren.com.seekfish.view.find.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.SendFlowerHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.hall.ChatActivity;

import java.util.HashMap;
import java.util.Map;

public class UserHomeFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance and findView.
     */
    public static final String UID = "uid";
    private SimpleDraweeView user_avatar_iv;
    private ImageView send_flower_iv;
    private ImageView user_chat_iv;
    private ImageView user_following_iv;
    private TextView gender_age_tv;
    private TextView user_name_tv;
    private TextView signature_tv;
    private TextView user_call_rate_tv;
    private TextView accompany_time_tv;
    private TextView flower_get_count_tv;
    /**
     * Stays 0 when the fragment has no arguments, and is then sent as "0".
     */
    private long uid;
    /**
     * Null until a profile load succeeds; each later successful load replaces it.
     */
    private UserBean userBean;
    private LinearLayout content;
    /**
     * Retry view, shown when the profile request fails.
     */
    private TextView continue_load;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_home;
    }

    public static UserHomeFragment newInstance(long uid) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void findView() {
        user_avatar_iv = $(R.id.user_avatar_iv);
        gender_age_tv = $(R.id.gender_age_tv);
        user_name_tv = $(R.id.user_name_tv);
        signature_tv = $(R.id.signature_tv);
        user_chat_iv = $(R.id.user_chat_iv);
        send_flower_iv = $(R.id.send_flower_iv);
        user_following_iv = $(R.id.user_following_iv);
        user_call_rate_tv = $(R.id.user_call_rate_tv);
        accompany_time_tv = $(R.id.accompany_time_tv);
        flower_get_count_tv = $(R.id.flower_get_count_tv);
        content = $(R.id.content);
        continue_load = $(R.id.continue_load);
        initListener();
        if (getArguments() != null) {
            uid = getArguments().getLong(UID);
        }
    }

    private void initListener() {
        // These three and the back button go to this fragment's onClick, which dispatches on the
        // view id.
        user_following_iv.setOnClickListener(this);
        send_flower_iv.setOnClickListener(this);
        user_chat_iv.setOnClickListener(this);
        $(R.id.back_iv).setOnClickListener(this);
        continue_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the profile request, opening a new loading dialog.
                loadData();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finishTopFragment();
                break;
            case R.id.send_flower_iv:
                // Does nothing until the profile has loaded.
                if (userBean != null)
                    SendFlowerHelper.sendFlower(getActivityContext(), userBean.getUid(), 4, userBean.getUid());
                break;
            case R.id.user_chat_iv://去私聊
                if (ValidateUtils.isValidate(userBean)) {
                    // Only a zero flag blocks the chat; any other value counts as online.
                    if (userBean.getIs_app_online() == 0) {//不在线
                        ToastUtil.showCenterToast("对方现在没上线，不能邀请私聊");
                    } else {
                        // While Settings flags a room chat, the dialog only informs: both of its
                        // buttons do nothing.
                        if (Settings.getBoolean("is_room_chating", false)) {
                            DialogUtil.showDefaultDialog(getActivityContext(), "提示", "您当前正在聊天中，" +
                                            "若要重新匹配，点击屏幕右下角图标进入挂断退出",
                                    new DialogUtil.DialogImpl() {
                                        @Override
                                        public void onOk() {
                                        }

                                        @Override
                                        public void onCancle() {
                                        }
                                    });
                        } else {
                            // The uid goes to the chat screen as text.
                            ChatActivity.startChatPersonActivity(getActivityContext(), 2, 2, userBean.getUid() + "");
                        }
                    }

                }
                break;
            case R.id.user_following_iv:
                if (ValidateUtils.isValidate(userBean)) {
                    following();
                }
                break;
        }
    }

    //关注
    private void following() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", uid + "");
        // The current follow flag picks the call: 0 follows, any other value unfollows.
        if (userBean.getIs_follow() == 0) {//未关注
            NetWorkManager.sendRequest(getActivity(), 0, "api/circle/addFriends", param, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String result) {
                    ToastUtil.showToast("关注成功");
                    // The icon uses the same mapping as refreshView: followed shows
                    // user_no_follow, not followed shows user_following.
                    user_following_iv.setImageResource(R.mipmap.user_no_follow);
                    // The local flag flips only on success, so a failed request leaves flag and
                    // icon unchanged and the next tap tries the same call again.
                    userBean.setIs_follow(1);
                }

                @Override
                public void onError(int errCode, String msg) {
                    ToastUtil.showCenterToast(msg);
                }
            });
        } else {//已关注
            NetWorkManager.sendRequest(getActivity(), 0, "api/circle/delFriends", param, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String result) {
                    ToastUtil.showToast("取消关注成功");
                    user_following_iv.setImageResource(R.mipmap.user_following);
                    userBean.setIs_follow(0);
                }

                @Override
                public void onError(int errCode, String msg) {
                    ToastUtil.showCenterToast(msg);
                }
            });
        }

    }

    @Override
    protected void initData() {
        loadData();
    }

    //请求用户详情
    private void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", uid + "");
        // The loading dialog is dismissed on every path of both callbacks.
        final Dialog dialog = DialogUtil.ShowLoadProgress(getActivityContext());
        NetWorkManager.sendRequest(getActivity(), 0, "api/circle/userCenter", param, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String result) {
                Log.e("UserHome", "他人主页信息：" + result);
                // The whole response is parsed as one UserBean; an invalid result is handled
                // below.
                userBean = (UserBean) GsonUtils.getModelFromJson(result, UserBean.class);
                if (ValidateUtils.isValidate(userBean)) {
                    content.setVisibility(View.VISIBLE);
                    continue_load.setVisibility(View.GONE);
                    dialog.dismiss();
                    refreshView();
                } else {
                    // A response that doesn't give a valid bean toasts and leaves the content and
                    // retry views as they were.
                    dialog.dismiss();
                    ToastUtil.showToast("数据丢失");
                }

            }

            @Override
            public void onError(int errCode, String msg) {
                // A failed request hides the content and offers a retry.
                continue_load.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                dialog.dismiss();
            }

        });
    }

    //数据填充
    private void refreshView() {
        // Without an avatar the image view keeps what the layout set.
        if (ValidateUtils.isValidate(userBean.getAvatar())) {
            FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, userBean.getAvatar());
        }

        if (userBean.getIs_follow() == 1) {//已关注
            user_following_iv.setImageResource(R.mipmap.user_no_follow);
        } else {//未关注
            user_following_iv.setImageResource(R.mipmap.user_following);
        }

        gender_age_tv.setText(userBean.getAge() + "");
        // Sex 1 gets the male icon and background, every other value the female ones.
        if (userBean.getSex() == 1) {
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to its minimum size first.
            Drawable genderIcon = ContextCompat.getDrawable(getActivityContext(), R.mipmap.other_person_main_man);
            genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
            gender_age_tv.setCompoundDrawables(genderIcon, null, null, null);
            gender_age_tv.setBackgroundResource(R.drawable.find_male_bg_shape);
        } else {
            Drawable genderIcon = ContextCompat.getDrawable(getActivityContext(), R.mipmap.other_person_main_woman);
            genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
            gender_age_tv.setCompoundDrawables(genderIcon, null, null, null);
            gender_age_tv.setBackgroundResource(R.drawable.find_female_bg_shape);
        }

        user_name_tv.setText(userBean.getNickname() + "");
        signature_tv.setText(userBean.getSignature() + "");
        // The rate, minutes and flower count are printed as received inside fixed labels.
        user_call_rate_tv.setText("通话费率：" + userBean.getVoice_fee() + "积分/1分钟");
        accompany_time_tv.setText("<陪伴你的时间：" + userBean.getWhisper_second() + "分钟>");
        flower_get_count_tv.setText("<收到鲜花数：" + userBean.getFlower_get() + ">");
    }
}
