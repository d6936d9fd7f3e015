/*
 * Lets the user view and change their per-minute call fee. On load it fetches the user's voice
 * info into rateBean and shows the current group name and fee. Tapping the fee row works only
 * after that load and only when customizing is allowed. It then fetches the group list and builds
 * a list of whole-number fees for the user's own group. That list, a new picker and
 * phone_money_rate_tv are handed to DialogRollUtil. Save sends the text of phone_money_rate_tv
 * without its unit and closes the screen on code 1. EventBus registration spans findView to
 * onDestroy, and UserInfoPageEvent text updates the level row label.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.RateBean;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.DialogRollUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCallRateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Error code on the save request that shows the level-requirement toast. Any other error code
     * on save shows nothing.
     */
    public static final int CODE_LEVEL_TOO_LOW = 40002;
    private RelativeLayout back_rlt;
    private RelativeLayout level_money_rate, phone_money_rate;
    private TextView level_money_rate_tv, phone_money_rate_tv;
    //保存数据
    private TextView save_data_tv, fish_level_tv, fish_rate_cost;
    //参数
    private Map<String, String> parmas, params;
    //费率数据模型
    private RateBean rateBean;
    //利率数据列表
    private List<RateBean> rateBeanList;

    /**
     * Replaced with a new picker each time the group list arrives, so no picker state carries over
     * between openings.
     */
    private OptionsPickerView<String> pvOptions;
    /**
     * Cleared before each refill, so opening the picker twice does not double the entries.
     */
    private List<String> strList = new ArrayList<String>();
    private DialogRollUtil dialogRollUtil;

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_call_money_rate;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        save_data_tv = $(R.id.save_data_tv);
        fish_level_tv = $(R.id.fish_level_tv);
        fish_rate_cost = $(R.id.fish_rate_cost);
        phone_money_rate_tv = $(R.id.phone_money_rate_tv);
        level_money_rate_tv = $(R.id.level_money_rate_tv);
        phone_money_rate = $(R.id.phone_money_rate);
        level_money_rate = $(R.id.level_money_rate);
        back_rlt.setOnClickListener(this);
        phone_money_rate.setOnClickListener(this);
        save_data_tv.setOnClickListener(this);
        level_money_rate.setOnClickListener(this);
        // Paired with the unregister in onDestroy. Without it, onEventMainThread would never be
        // called.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void loadData() {
        parmas = new HashMap<String, String>();
        // The voice-info request takes no parameters, so the map is empty.
        NetWorkManager.sendRequest(getActivity(), 0, "api/user/voiceInfo", parmas, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("dev_money_rate", response);
                // rateBean is assigned only here, and showDialog dereferences it, so a tap on the
                // fee row does nothing until this response has been parsed.
                rateBean = GsonUtils.getModelFromJson(response, RateBean.class);
                fish_level_tv.setText("当前等级：" + rateBean.getGroup_name());
                fish_rate_cost.setText("通话费率：" + rateBean.getVoice_fee() + "积分/分钟");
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
            case R.id.save_data_tv:
                // The fee picked in the picker, e.g. "15积分" sends 15.
                parmas = new HashMap<String, String>();
                parmas.put("voice_fee", phone_money_rate_tv.getText().toString().replace("积分", ""));
                // Only a JSON code of 1 counts as success. A different code in an ok response
                // leaves the screen open with no message.
                NetWorkManager.sendRequest(getActivity(), 0, "api/user/EditVoice", parmas, new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        if (GsonUtils.getCodeFromJSON(response) == 1) {
                            ToastUtil.showCenterToast("修改成功");
                            finishTopFragment();
                        }
                    }

                    @Override
                    public void onError(int code, String errStr) {
                        if (code == CODE_LEVEL_TOO_LOW) {
                            ToastUtil.showCenterToast("等级10级及以上才可以自定义通话费率");
                        }
                    }
                });
                break;
            case R.id.phone_money_rate:
                // The null check stops showDialog from dereferencing rateBean before the voice
                // info has loaded or after it failed.
                if (rateBean != null) {
                    showDialog();
                }

                break;
            case R.id.level_money_rate:
                addFragment(new MoneyRateListFragment(), true);
                break;

        }
    }

    private void showDialog() {
        // Customizing is allowed only when voice_customize is exactly the string "1". Any other
        // value shows the level-requirement toast instead of requesting groups.
        if (rateBean.getVoice_customize().equals("1")) {
            params = new HashMap<String, String>();
            // The group list is fetched again each time the row is tapped, not cached between
            // taps.
            NetWorkManager.sendRequest(getActivity(), 0, "api/public/userGroup", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    rateBeanList = GsonUtils.jsonToBeanList(response, new TypeToken<List<RateBean>>() {
                    }.getType());

                    strList.clear();
                    for (int i = 0; i < rateBeanList.size(); i++) {
                        // Groups are matched to the user by group name. If several groups share
                        // that name, each one adds its fee range to the list.
                        if (rateBeanList.get(i).getGroup_name().equals(rateBean.getGroup_name())) {
                            // The user's own group adds one picker entry per integer fee from min to max
                            // inclusive. For example, min 2 and max 5 add "2", "3", "4" and "5".
                            for (int j = rateBeanList.get(i).getMin_voice_fee(); j <= rateBeanList.get(i).getMax_voice_fee(); j++) {
                                strList.add(j + "");
                            }
                        }
                    }

                    pvOptions = new OptionsPickerView<>(getActivityContext());
                    // The fee TextView is passed in alongside the picker, and save later reads its
                    // text.
                    dialogRollUtil = new DialogRollUtil(getActivityContext(), phone_money_rate_tv, pvOptions, 1);
                    dialogRollUtil.initMenoyRateDialog(strList);
                }

                @Override
                public void onError(int code, String errStr) {
                    ToastUtil.showCenterToast(errStr);
                }
            });

        } else {
            ToastUtil.showCenterToast("等级10级及以上才可以自定义通话费率");
        }

    }

    /**
     * EventBus calls this on the main thread, so updating the view here is allowed. Events whose
     * text is null leave the label as it was.
     */
    public void onEventMainThread(UserInfoPageEvent event) {
        String msg = event.getSigntrue();
        if (msg != null) {
            level_money_rate_tv.setText(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to this destroyed fragment and
        // calling it.
        EventBus.getDefault().unregister(this);
    }
}
