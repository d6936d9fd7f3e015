/*
 * Shows the summary screen after a one-to-one call ends. newInstance packs the end type, a JSON
 * string of call results, a result code, and the other user's nickname and avatar into the
 * arguments bundle. initData reads them back, pulls numeric fields out of the JSON, reveals a
 * spend or earn line only when its value is non-zero, and picks the duration headline from the end
 * type and code. While resumed, the fragment registers itself on its ChatActivity host, and
 * destroying it finishes that host and opens MainActivity.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.my.fragment.RechargeFishCoinFragment;

public class PersonCallOffFragment extends BaseFragment {


    /**
     * Bundle keys shared by newInstance and initData; changing a key on only one side makes the
     * read fall back to 0 or null.
     */
    private static final String PERSON_CALL_OFF_TYPE = "person_call_off_type";
    private static final String CALL_OFF_INFO = "call_off_info";
    private static final String CALL_NICKNAME = "call_nickname";
    private static final String CALL_AVATAR = "call_avatar";
    private static final String CALL_CODE = "call_code";
    private TextView call_out_tv;
    private SimpleDraweeView call_off_iv;
    private TextView call_message_tv;
    private TextView female_get_gold_tv;
    private TextView female_get_experience_tv;
    private TextView call_user_name_tv;
    private TextView point_tv;
    private TextView pay_gold_tv;
    private TextView pay_point_tv;
    /**
     * 1 means the call ended normally and 2 means the other side hung up; any other value is an
     * automatic hang-up whose message depends on callCode.
     */
    private int personCallOffType;
    private String callOffInfo;
    private String nickName;
    private String avatar;
    private int callCode;
    private int call_second;


    /**
     * Create the fragment through this factory so its values travel in the arguments bundle, which
     * Android restores when the fragment is re-created.
     */
    public static PersonCallOffFragment newInstance(int personCallOffType, String callOffInfo, int code, String nickName, String avatar) {
        PersonCallOffFragment fragment = new PersonCallOffFragment();
        Bundle args = new Bundle();
        args.putInt(PERSON_CALL_OFF_TYPE, personCallOffType);
        args.putString(CALL_OFF_INFO, callOffInfo);
        args.putString(CALL_NICKNAME, nickName);
        args.putString(CALL_AVATAR, avatar);
        args.putInt(CALL_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_person_call_off;
    }

    @Override
    protected void findView() {
        // initListener runs last because it looks up back_iv and pay_tv in the inflated view.
        call_out_tv = $(R.id.call_out_tv);
        call_off_iv = $(R.id.call_off_iv);
        call_message_tv = $(R.id.call_message_tv);
        female_get_gold_tv = $(R.id.female_get_gold_tv);
        female_get_experience_tv = $(R.id.female_get_experience_tv);
        call_user_name_tv = $(R.id.call_user_name_tv);
        point_tv = $(R.id.point_tv);
        pay_gold_tv = $(R.id.pay_gold_tv);
        pay_point_tv = $(R.id.pay_point_tv);
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a ChatActivity; with any other host the cast throws ClassCastException.
        ChatActivity chatActivity = (ChatActivity) getActivity();
        chatActivity.resumeChatFragment = this;
    }

    private void initListener() {
        $(R.id.back_iv).setOnClickListener(this);
        $(R.id.pay_tv).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment also closes the chat activity and starts MainActivity, so
        // leaving this summary always lands on the main screen.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    protected void initData() {
        // Without arguments the fields keep their defaults: 0 for the type and code, null for the
        // strings.
        if (getArguments() != null) {
            personCallOffType = getArguments().getInt(PERSON_CALL_OFF_TYPE);
            callOffInfo = getArguments().getString(CALL_OFF_INFO);
            Log.e("devlog", "挂断信息" + callOffInfo);
            nickName = getArguments().getString(CALL_NICKNAME);
            avatar = getArguments().getString(CALL_AVATAR);
            callCode = getArguments().getInt(CALL_CODE);
        }
        // Each value is read from the JSON by key. The uid is read as an int, widened to long, and
        // used only in the log line.
        int consume_ymoney = GsonUtils.getIntFromJsonData(callOffInfo, "consume_ymoney");
        int consume_point = GsonUtils.getIntFromJsonData(callOffInfo, "consume_point");
        int get_exp = GsonUtils.getIntFromJsonData(callOffInfo, "get_exp");
        int get_ymoney = GsonUtils.getIntFromJsonData(callOffInfo, "get_ymoney");
        long createRoomUserUid = GsonUtils.getIntFromJsonData(callOffInfo, "uid");
        int call_second = GsonUtils.getIntFromJsonData(callOffInfo, "call_second");
        Log.e("devlog", "创建人：" + createRoomUserUid + "当前的uid：" + UserHelper.getCurrentUid());
        Log.e("devlog", "经验：" + get_exp);
        Log.e("devlog", "鱼币：" + get_ymoney);
        FrescoUtil.INSTANCE.displayNetImage(call_off_iv, avatar);
        call_user_name_tv.setText(nickName);
        // A zero value leaves that row at its layout visibility, so only non-zero spends and
        // earnings are revealed here.
        if (consume_ymoney != 0) {
            pay_gold_tv.setVisibility(View.VISIBLE);
            pay_gold_tv.setText("你消费鱼币：" + consume_ymoney);
        }
        if (consume_point != 0) {
            pay_point_tv.setVisibility(View.VISIBLE);
            pay_point_tv.setText("你消费积分：" + consume_point);
        }
        if (get_exp != 0) {
            female_get_experience_tv.setVisibility(View.VISIBLE);
            female_get_experience_tv.setText("你获得经验：" + get_exp);
        }
        if (get_ymoney != 0) {
            female_get_gold_tv.setVisibility(View.VISIBLE);
            female_get_gold_tv.setText("< 你获得鱼币：" + get_ymoney + " >");
        }
        if (personCallOffType == 1) {
            paseTime("通话结束 时长：", call_second);
        } else if (personCallOffType == 2) {
            paseTime("对方挂断 时长：", call_second);
        } else {
            // When callCode is 40432 the coin-shortage text is shown; any other code in this
            // branch gets the network-error text.
            if (callCode == 40432) {
                paseTime("鱼币不足,自动挂断 时长：", call_second);
            } else {
                paseTime("网络异常,自动挂断 时长：", call_second);
            }

        }
    }

    /**
     * Converts seconds to milliseconds and picks a formatter by length. For example, 125 s becomes
     * 125000 ms, below 3600000 (one hour), so secondToTime is used; 4000 s becomes 4000000 ms, so
     * secondToTime_2 is used.
     */
    private void paseTime(String text, int call_second) {
        long time;
        time = call_second * 1000;
        if (time < 3600000) {
            call_message_tv.setText(text + DateUtil.secondToTime(time));
        } else {
            call_message_tv.setText(text + DateUtil.secondToTime_2(time));
        }
    }

    @Override
    public void onClick(View v) {
        // back_iv pops this top fragment. pay_tv layers the recharge screen on the back stack, so
        // back returns here.
        switch (v.getId()) {
            case R.id.back_iv:
                finishTopFragment();
                break;
            case R.id.pay_tv:
                addFragment(new RechargeFishCoinFragment(), true);
                break;
        }
    }
}
