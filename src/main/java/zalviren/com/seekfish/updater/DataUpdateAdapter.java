package zalviren.com.seekfish.updater;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows come from setData. The list given is kept, not copied, so a caller
 * that adds to it later only needs notifyDataSetChanged. Subclasses write getView.
 */
public abstract class DataUpdateAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<?> mList = new ArrayList<>();

    public DataUpdateAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<?> list) {
        this.mList = list;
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
}
