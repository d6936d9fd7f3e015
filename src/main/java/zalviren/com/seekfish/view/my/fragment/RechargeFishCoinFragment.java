/*
 * Recharge screen that shows the current coin total and offers two payment routes: WeChat opens
 * WechatPayActivity, and Alipay opens the recharge web page in WebActivity. The balance is fetched
 * from ChatController in every onResume and summed from point and ymoney, so it refreshes when the
 * user returns from either payment screen.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.WalletBean;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.RxViewUtils;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.WebUrlUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.view.my.WechatPayActivity;
import zalviren.com.seekfish.witget.WebActivity;

/**
 *
 * 充值
 */

public class RechargeFishCoinFragment extends BaseFragment{
    private TextView now_fish_coin_tv;
    private ImageView wechat_rechatge;
    private ImageView alipay_rechatge;
    /**
     * Sum of point and ymoney from the latest valid wallet reply; stays 0 until one arrives, and a
     * failed fetch leaves the last value shown.
     */
    private int allWallCoin;

    private WalletBean mWallBean;

    @Override
    protected int getLayoutResId() {
        return R.layout.recharge_fish_coin;
    }

    @Override
    public boolean isShowBackground() {
        return super.isShowBackground();
    }

    @Override
    protected void findView() {
        now_fish_coin_tv = $(R.id.now_fish_coin_tv);
        wechat_rechatge = $(R.id.wechat_rechatge);
        alipay_rechatge = $(R.id.alipay_rechatge);

        // This class does not declare View.OnClickListener itself, so passing this compiles only
        // because BaseFragment implements it; the onClick override below receives the back tap.
        $(R.id.back_iv).setOnClickListener(this);
        // The payment buttons route their clicks through RxViewUtils.clickEventWithFilter instead
        // of a plain setOnClickListener, while back uses the plain listener.
        RxViewUtils.clickEventWithFilter(wechat_rechatge,this);
        RxViewUtils.clickEventWithFilter(alipay_rechatge,this);
    }

    @Override
    public void onResume() {
        super.onResume();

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
        now_fish_coin_tv.setText(""+allWallCoin);
    }
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finishTopFragment();
                break;
            case R.id.wechat_rechatge:
            {
                Intent intent = new Intent(getActivityContext(), WechatPayActivity.class);
                getActivityContext().startActivity(intent);
                break;
            }
            case R.id.alipay_rechatge:
                WebActivity.startActivity(getActivityContext(), WebUrlUtils.INSTANCE.pastUrl("https://h5.sample-app.example/User/recharge.html"));
                break;
        }
    }
}
