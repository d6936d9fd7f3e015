package zalviren.com.seekfish.view.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.RateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 费率列表：每行一个等级和它的通话费率
 */
public class MenoyRateAdapter extends BaseAdapter {

    private Context mContext;
    private List<RateBean> mList = new ArrayList<>();

    public MenoyRateAdapter(Context context) {
        mContext = context;
    }

    public void setmList(List<RateBean> list) {
        mList = list != null ? list : new ArrayList<RateBean>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_money_rate, null);
        }
        RateBean bean = mList.get(position);
        TextView level_tv = (TextView) convertView.findViewById(R.id.rate_level_tv);
        TextView fee_tv = (TextView) convertView.findViewById(R.id.rate_fee_tv);
        level_tv.setText(bean.getGroup_name());
        // 可自定义费率的等级显示可选范围
        if ("1".equals(bean.getVoice_customize())) {
            fee_tv.setText(bean.getMin_voice_fee() + "~" + bean.getMax_voice_fee() + "积分/分钟");
        } else {
            fee_tv.setText(bean.getVoice_fee() + "积分/分钟");
        }
        return convertView;
    }
}
