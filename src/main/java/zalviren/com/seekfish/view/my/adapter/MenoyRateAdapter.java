/*
 * Shows a list of RateBean rows, each with its group name and per-minute fee. setmList hands the
 * list to DataUpdateAdapter's setData, and getView reads it back through the inherited mList and
 * mContext.
 */
package zalviren.com.seekfish.view.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.RateBean;
import zalviren.com.seekfish.updater.DataUpdateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 费率列表：每行一个等级和它的通话费率
 */
public class MenoyRateAdapter extends DataUpdateAdapter {

    public MenoyRateAdapter(Context context) {
        super(context);
    }

    public void setmList(List<RateBean> list) {
        // A null list is replaced by an empty one, so the adapter is never given null.
        setData(list != null ? list : new ArrayList<RateBean>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout, so only the two texts are set again below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_money_rate, null);
        }
        RateBean bean = (RateBean) mList.get(position);
        TextView level_tv = (TextView) convertView.findViewById(R.id.rate_level_tv);
        TextView fee_tv = (TextView) convertView.findViewById(R.id.rate_fee_tv);
        level_tv.setText(bean.getGroup_name());
        // 可自定义费率的等级显示可选范围
        if ("1".equals(bean.getVoice_customize())) {
            // For example, a min of 10 and a max of 50 show as "10~50积分/分钟".
            fee_tv.setText(bean.getMin_voice_fee() + "~" + bean.getMax_voice_fee() + "积分/分钟");
        } else {
            fee_tv.setText(bean.getVoice_fee() + "积分/分钟");
        }
        return convertView;
    }
}
