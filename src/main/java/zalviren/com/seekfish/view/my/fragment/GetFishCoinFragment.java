/*
 * Withdrawal screen: each time it resumes it asks ChatController for the wallet, adds point and
 * ymoney into one coin total, and shows that total with a yuan figure. Both payout buttons compare
 * the cached total with 3000 and either show a refusal toast or open the withdrawal web page in
 * WebActivity. The click handler reads allWallCoin, which stays 0 until the first successful
 * fetch, so a tap before the reply arrives is refused.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.WalletBean;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.WebUrlUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.witget.WebActivity;

/**
 * 提现
 *
 */

public class GetFishCoinFragment extends BaseFragment implements View.OnClickListener {
    private ImageView back_iv;
    private TextView total_fish_icon;
    private TextView total_money;
    private ImageView wechat_rechatge;
    private ImageView alipay_rechatge;

    private WalletBean mWallBean;
    /**
     * Sum of point and ymoney from the latest valid wallet reply; until one is parsed it stays 0,
     * which is below the withdrawal floor.
     */
    private int allWallCoin=0;

    @Override
    public boolean isShowBackground() {
        return super.isShowBackground();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.get_fish_coin;
    }

    @Override
    protected void findView() {
       back_iv = $(R.id.back_iv);
       total_fish_icon = $(R.id.total_fish_icon);
       total_money = $(R.id.total_money);
       wechat_rechatge = $(R.id.wechat_rechatge);
       alipay_rechatge = $(R.id.alipay_rechatge);

       back_iv.setOnClickListener(this);
       wechat_rechatge.setOnClickListener(this);
       alipay_rechatge.setOnClickListener(this);

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched in onResume rather than initData so the balance reloads whenever this screen
        // comes back to the front, such as after the withdrawal page closes; a failed call leaves
        // the earlier figures on screen.
        ChatController.INSTANCE.checkFishGold(getActivityContext(), new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                mWallBean = GsonUtils.getModelFromJson(response,WalletBean.class);
                if (ValidateUtils.isValidate(mWallBean)){
                    int ponit = mWallBean.getPoint();
                    int ymoney = mWallBean.getYmoney();
                    allWallCoin = ponit + ymoney;
                    refreshView();
                }

            }

            @Override
            public void onFial(int code, String meaasge) {

            }
        });
    }
    private void refreshView(){
        total_fish_icon.setText("" + allWallCoin);
        // Integer division drops the remainder: a total of 3456 coins shows ￥34, and anything
        // under 100 shows ￥0.
        total_money.setText("￥" + (allWallCoin / 100));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finishTopFragment();
                break;
            case R.id.wechat_rechatge:

                // The 3000 floor is only as current as the last successful fetch; the Alipay
                // branch repeats the same check and opens the same page.
                if (allWallCoin<3000){
                    ToastUtil.showCenterToast("鱼币不足3000，不能提现！");
                }else {
                WebActivity.startActivity(getActivityContext(), WebUrlUtils.INSTANCE.pastUrl("https://h5.sample-app.example/User/withdraw.html"));
                }
                break;
            case R.id.alipay_rechatge:

                if (allWallCoin<3000){
                    ToastUtil.showCenterToast("鱼币不足3000，不能提现！");
                }else {
                WebActivity.startActivity(getActivityContext(), WebUrlUtils.INSTANCE.pastUrl("https://h5.sample-app.example/User/withdraw.html"));}
                break;
        }
    }
}
