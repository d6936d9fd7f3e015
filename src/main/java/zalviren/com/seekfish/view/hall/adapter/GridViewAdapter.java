/*
 * Feeds a grid of FlowerBean items that allows a single selection, tracked by id. getView inflates
 * an item view and fills in image, name and price. It sets the checkbox from selectedFlowerId, so
 * the checked state always comes from adapter state, not from the view. Tapping the item or its
 * checkbox stores that bean and its id, then calls notifyDataSetChanged. That rebinds every item,
 * so only items whose id matches appear checked. The listener receives ischecked(true) whenever a
 * checked item is bound.
 */
package zalviren.com.seekfish.view.hall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.FlowerBean;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.ValidateUtils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    List<FlowerBean> list;
    Context context;
    /**
     * A value of -1 means nothing is selected yet, because it is compared against bean.getId() on
     * each bind.
     */
    private long selectedFlowerId = -1;
    /**
     * This stays null until the first tap, and getSelectedFlower returns it as is.
     */
    private FlowerBean selectedFlower;
    private IsCheckedFlowerListener isCheckedFlowerListener;

    public GridViewAdapter(Context _context, List<FlowerBean> _list, IsCheckedFlowerListener listener) {
        list = _list;
        context = _context;
        isCheckedFlowerListener = listener;

    }

    public FlowerBean getSelectedFlower() {
        return selectedFlower;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FlowerBean bean = (FlowerBean) getItem(position);
        View view = View.inflate(context, R.layout.item_flower, null);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // An invalid bean leaves the view with layout defaults and no click listeners, so it
        // cannot be selected.
        if (ValidateUtils.isValidate(bean)) {
            if (ValidateUtils.isValidate(bean.getImg())) {
                FrescoUtil.INSTANCE.displayNetImage(viewHolder.item_flower_siv, bean.getImg());
            } else {
                // This local image replaces a missing or invalid image URL.
                FrescoUtil.INSTANCE.displayLocalImage(viewHolder.item_flower_siv, R.mipmap.match_rondom_chat);
            }
            if (ValidateUtils.isValidate(bean.getName())) {
                viewHolder.flower_name_tv.setText(bean.getName());
            }
            if (ValidateUtils.isValidate(bean.getPrice())) {
                // The "鱼币" unit is appended to the price, so a price of 20 shows as "20鱼币".
                viewHolder.flower_price_tv.setText(bean.getPrice() + "鱼币");
            }

            // The checked state is recomputed on every bind from selectedFlowerId alone.
            if (selectedFlowerId == bean.getId()) {
                viewHolder.flower_checked_cb.setChecked(true);
            } else {
                viewHolder.flower_checked_cb.setChecked(false);
            }

            // This runs during binding, so the listener may fire again on every redraw. It is
            // never called with false.
            if (viewHolder.flower_checked_cb.isChecked() && isCheckedFlowerListener != null) {
                isCheckedFlowerListener.ischecked(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFlower = bean;
                    selectedFlowerId = bean.getId();
                    notifyDataSetChanged();
                }
            });

            // The listener is attached after setChecked above, so the programmatic check during
            // binding does not trigger it.
            viewHolder.flower_checked_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectedFlower = bean;
                    selectedFlowerId = bean.getId();
                    notifyDataSetChanged();
                }
            });
        }


        return view;
    }

    class ViewHolder {
        public SimpleDraweeView item_flower_siv;
        public CheckBox flower_checked_cb;
        public TextView flower_name_tv;
        public TextView flower_price_tv;

        ViewHolder(View v) {
            item_flower_siv = (SimpleDraweeView) v.findViewById(R.id.item_flower_siv);
            flower_checked_cb = (CheckBox) v.findViewById(R.id.flower_checked_cb);
            flower_name_tv = (TextView) v.findViewById(R.id.flower_name_tv);
            flower_price_tv = (TextView) v.findViewById(R.id.flower_price_tv);
        }
    }

    public interface IsCheckedFlowerListener {
        void ischecked(boolean b);
    }

}
