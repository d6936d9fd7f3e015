/*
 * Lets the user pick how many fish coins to give another user and sends the gift. The target uid
 * travels in the fragment arguments from newInstance to findView. initData loads the wallet and
 * adds points and coins into one balance. The minus and plus buttons move a counter, which send
 * replaces with the typed value, checks against that balance and posts to the reward endpoint.
 * Tapping the root view closes the screen.
 */
package zalviren.com.seekfish.view.hall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.WalletBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.util.HashMap;

/**
 * 赠送鱼币数的fragment
 */
public class InputAwardCountFragment extends BaseFragment {
    private long mUid;
    /**
     * Argument key shared by newInstance and findView.
     */
    private static final String UID = "uid";
    private View root;

    private ImageView reduce_award_count_iv, add_award_count_iv;//减少本次赠送数 增加本次赠送数
    private EditText select_award_count_tv;//选择本次要赠送的数量
    private TextView fish_gold_tv, finish_btn;//账户鱼币  完成
    private EditText fish_gold_et;//填写的数量


    private int awardCount = 1;//本次赠送的奖品数量
    /**
     * Stays 0 until the wallet reply arrives, so a send before then shows the balance toast, e.g.
     * count 1 > 0.
     */
    private int mFishGold;//账户的鱼币
    @Override
    public boolean isShowBackground() {
        return false;
    }

    public static InputAwardCountFragment newInstance(long uid) {
        InputAwardCountFragment fragment = new InputAwardCountFragment();
        Bundle args = new Bundle();
        args.putLong(UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_input_award_count;
    }

    @Override
    protected void findView() {

        // Without arguments mUid stays 0 and is sent as tuid 0.
        if (getArguments() != null) {
            mUid = getArguments().getLong(UID);
        }


        root = $(R.id.root);

        reduce_award_count_iv = $(R.id.reduce_award_count_iv);
        select_award_count_tv = $(R.id.select_award_count_tv);
        add_award_count_iv = $(R.id.add_award_count_iv);

        fish_gold_tv = $(R.id.fish_gold_tv);


        select_award_count_tv.setText("" + awardCount);

        root.setOnClickListener(this);
        reduce_award_count_iv.setOnClickListener(this);
        add_award_count_iv.setOnClickListener(this);
        select_award_count_tv.setOnClickListener(this);
        $(R.id.send_tv).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // A failed wallet load is ignored; the balance stays 0, and every send ends in the balance
        // toast.
        ChatController.INSTANCE.checkFishGold(getActivityContext(), new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                WalletBean bean = GsonUtils.getModelFromJson(response, WalletBean.class);
                if(ValidateUtils.isValidate(bean)){
                    int ponit = bean.getPoint();
                    int ymoney = bean.getYmoney();
                    // Points and coins form one pool, e.g. point 30 and ymoney 20 give a balance
                    // of 50.
                    mFishGold=ponit+ymoney;
                    fish_gold_tv.setText("[鱼币余额：" + mFishGold + "]");
                }


            }

            @Override
            public void onFial(int code, String message) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root:
                finishTopFragment();
                break;
            case R.id.reduce_award_count_iv:
                reduce();
                break;
            case R.id.add_award_count_iv:
                add();
                break;
            case R.id.send_tv:
                send();
                break;
        }
    }

    /**
     * 赠送鱼币
     */
    private void send() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tuid", "" + mUid);
        try {
            // The typed text replaces the counter, and the plus and minus buttons continue from
            // it. Blank, non-numeric, or too large for an int throws NumberFormatException, and
            // nothing is sent; nor is anything sent for a number below 1.
            awardCount = Integer.parseInt(select_award_count_tv.getText().toString().trim());
        } catch (NumberFormatException e) {
            //输入的数量为空或无效
            return;
        }
        if (awardCount < 1) {
            return;
        }
        params.put("number", "" + awardCount);
        // With a balance of 50, typing 60 shows the toast, while typing 50 sends.
        if (awardCount > mFishGold) {
            ToastUtil.showCenterToast("你的鱼币余额不够" + awardCount);
        } else {
            // A failed send is silent and leaves the screen open; only success closes it.
            NetWorkManager.sendRequest(getActivity(), 0, "Api/Chatroom/sendReward", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {

                    ToastUtil.showCenterToast("鱼币赠送成功");
                    finishTopFragment();
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }

    }

    /**
     * 增加赠送数
     */
    private void add() {
        // There is no upper bound, since the balance is checked only in send. The typed text is
        // not read here, e.g. a counter of 3 with 10 typed becomes 4.
        awardCount++;
        select_award_count_tv.setText("" + awardCount);
    }

    /**
     * 减少赠送数
     */
    private void reduce() {
        // Stops at 1, the lowest count that send accepts.
        if (awardCount != 1) {
            awardCount--;
            select_award_count_tv.setText("" + awardCount);
        }

    }


}
