/*
 * Wallet screen. It fetches the user's wallet once and shows the points, the fish coins and their
 * sum as total assets. Its rows open recharge, withdrawal and income-list screens. Withdrawal
 * opens only after the wallet has loaded and the coin balance is at least 3000.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.WalletBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.WebUrlUtils;
import zalviren.com.seekfish.witget.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class FishWalletFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout back_rlt, recharge_fish_coins, get_fish_coins, income_list;
    private TextView integral_size, fish_coin_size, get_fish_coins_tv, recharge_fish_coins_tv, income_list_tv, fish_total_money_tv;
    private Map<String, String> params;
    /**
     * Null until the wallet response is parsed. The withdrawal row checks it before reading the
     * balance.
     */
    private WalletBean walletBean;

    @Override
    protected int getLayoutResId() {
        return R.layout.fish_wallet;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        recharge_fish_coins = $(R.id.recharge_fish_coins);
        get_fish_coins = $(R.id.get_fish_coins);
        income_list = $(R.id.income_list);
        fish_total_money_tv = $(R.id.fish_total_money_tv);
        integral_size = $(R.id.integral_size);
        fish_coin_size = $(R.id.fish_coin_size);
        recharge_fish_coins_tv = $(R.id.recharge_fish_coins_tv);
        get_fish_coins_tv = $(R.id.get_fish_coins_tv);
        income_list_tv = $(R.id.income_list_tv);
        back_rlt.setOnClickListener(this);
        recharge_fish_coins.setOnClickListener(this);
        get_fish_coins.setOnClickListener(this);
        income_list.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void loadData() {
        params = new HashMap<String, String>();
        NetWorkManager.sendRequest(getActivity(), 0, "api/user/wallet", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("wallet", "钱包：" + response);
                walletBean = GsonUtils.getModelFromJson(response, WalletBean.class);
                // The views change only when parsing produced a valid bean. Otherwise the layout's
                // placeholder text stays.
                if (ValidateUtils.isValidate(walletBean)) {
                    integral_size.setText(walletBean.getPoint() + "");
                    fish_coin_size.setText(walletBean.getYmoney() + "");
                    // The total is plain int addition of the two balances. For example, 120 points
                    // and 30 coins show "总资产：150".
                    int total = walletBean.getPoint() + walletBean.getYmoney();
                    fish_total_money_tv.setText("总资产：" + total);
                }
            }

            @Override
            public void onError(int code, String errStr) {
                ToastUtil.showCenterToast(errStr);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_rlt:
                finishTopFragment();
                break;
            case R.id.recharge_fish_coins:
                addFragment(new RechargeFishCoinFragment(), true);
                break;
            case R.id.get_fish_coins:
                // Taps before the wallet loads, or after it failed, do nothing. With 2999 coins
                // the toast is shown, and with 3000 or more the withdrawal screen opens.
                if (ValidateUtils.isValidate(walletBean)) {
                    if (walletBean.getYmoney() >= 3000) {
                        addFragment(new GetFishCoinFragment(), true);
                    } else {
                        ToastUtil.showCenterToast("抱歉,您的鱼币不满3000,不能提现");
                    }
                }
                break;
            case R.id.income_list:
                // The income list is a web page opened in WebActivity, with its address first
                // passed through WebUrlUtils.pastUrl.
                WebActivity.startActivity(getActivityContext(), WebUrlUtils.INSTANCE.pastUrl("http://h5.app.example/User/account.html"));

                break;
        }
    }
}
