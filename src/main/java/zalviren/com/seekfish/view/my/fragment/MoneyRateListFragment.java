/*
 * Rate list screen: findView attaches an empty MenoyRateAdapter to the ListView, then initData
 * requests api/public/userGroup and hands the parsed RateBean list to the adapter. The back row
 * pops the top fragment, and a failed request leaves the list empty.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.RateBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.view.my.adapter.MenoyRateAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费率列表
 */

public class MoneyRateListFragment extends BaseFragment implements View.OnClickListener {

    private ListView money_rate_list;
    private RelativeLayout back_rlt;
    private MenoyRateAdapter adapter;
    private Map<String, String> params;
    private List<RateBean> rateBeanList;

    @Override
    protected int getLayoutResId() {
        return R.layout.money_rate_list;
    }

    @Override
    protected void findView() {
        money_rate_list = $(R.id.money_rate_list);
        back_rlt = $(R.id.back_rlt);
        back_rlt.setOnClickListener(this);
        adapter = new MenoyRateAdapter(getActivityContext());
        money_rate_list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        listViewData();
    }

    private void listViewData() {
        params = new HashMap<>();
        // The request carries an empty parameter map, and the reply body is parsed as a JSON array
        // of RateBean items.
        NetWorkManager.sendRequest(getActivity(), 0, "api/public/userGroup", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                // The anonymous TypeToken subclass keeps the List<RateBean> element type at
                // runtime so Gson builds RateBean objects rather than generic maps.
                rateBeanList = GsonUtils.jsonToBeanList(response, new TypeToken<List<RateBean>>() {
                }.getType());
                adapter.setmList(rateBeanList);
            }

            @Override
            public void onError(int code, String response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's own click handling runs first, then the back case here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_rlt:
              finishTopFragment();
                break;
        }
    }

    /**
     * Rounds to one decimal place by formatting and reparsing: 3.14159 formats to "3.1 ", and
     * Double.valueOf ignores the trailing space, returning 3.1.
     */
    public double changeDouble(Double dou) {
        NumberFormat nf = new DecimalFormat("0.0 ");
        return (Double.valueOf(nf.format(dou)));
    }
}
