/*
 * Binds each UserBean in the list data to one row of the item_find layout for a ListView. getView
 * inflates a row only when the list passes no recycled view, and keeps that row's child views in a
 * ViewHolder stored as the row's tag. It then fills the avatar, age, gender badge, name,
 * signature, address, distance and last visit time from getItem(position). Both fragments in this
 * document give it their lists through the setData method of DataUpdateAdapter.
 */
package zalviren.com.seekfish.view.follow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.updater.DataUpdateAdapter;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.ValidateUtils;

import java.text.DecimalFormat;

/**
 * @describe 关注好友列表适配器
 */
public class FollowFriendAdapter extends DataUpdateAdapter {

    /**
     * Used only to get a LayoutInflater for new rows. The same context is also handed to the
     * superclass.
     */
    private Context context;

    public FollowFriendAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the ListView has no recycled row to reuse. The row is inflated
        // against parent with attachToRoot false, so it takes its layout params from the list, but
        // the ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_find, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder as the tag, so its nine views are not
            // looked up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every item must be a UserBean, or this cast throws ClassCastException.
        UserBean bean = (UserBean) getItem(position);
        // Everything below writes only when the item passes validation. A missing avatar or last
        // visit time is cleared, so a recycled row keeps nothing of the user it showed before.
        if (ValidateUtils.isValidate(bean)) {
            // 显示头像
            if (ValidateUtils.isValidate(bean.getAvatar())) {
                // A fixed query suffix is added to every avatar URL before Fresco loads it.
                FrescoUtil.INSTANCE.displayNetImage(viewHolder.user_avatar_iv, bean.getAvatar() + "?imageView2/0/w/400");
            } else {
                FrescoUtil.INSTANCE.displayNetImage(viewHolder.user_avatar_iv, null);
            }
            // 年龄
            viewHolder.gender_age_tv.setText("" + bean.getAge());
            // 性别
            if (bean.getSex() == 1) {
                viewHolder.gender_iv.setImageResource(R.mipmap.other_person_main_man);
                viewHolder.gender_llt.setBackgroundResource(R.drawable.find_male_bg_shape);
            } else {
                viewHolder.gender_iv.setImageResource(R.mipmap.other_person_main_woman);
                viewHolder.gender_llt.setBackgroundResource(R.drawable.find_female_bg_shape);
            }
            // 用户昵称
            viewHolder.user_name_tv.setText("" + bean.getNickname());
            // 用户签名
            viewHolder.signtrue_tv.setText("" + bean.getSignature());
            // 坐标
            viewHolder.coord_tv.setText("" + bean.getHeater_address());
            // 距离
            float num = (float) bean.getDistance() / 1000;
            // A whole number of kilometres prints through float toString, e.g. 1000 m gives "1.0km"
            // and 2000 m "2.0km". Any other value gets two decimals, e.g. 1500 m gives "1.50km".
            if (num % 1 == 0) {
                viewHolder.distance_tv.setText(num + "km");
            } else {
                // DecimalFormat rounds HALF_EVEN and uses the default locale's decimal separator,
                // e.g. 1234 m gives 1.234, shown as "1.23km".
                DecimalFormat df = new DecimalFormat("0.00");
                viewHolder.distance_tv.setText(df.format(num) + "km");
            }
            // 最后访问时间
            if (ValidateUtils.isValidate(bean.getLast_heater_time())) {
                // The formatted time replaces whatever the recycled row showed before.
                String lasttime = DateUtil.timeMachineRecordTime(bean.getLast_heater_time());
                viewHolder.last_time_tv.setText("" + lasttime);
            } else {
                viewHolder.last_time_tv.setText("");
            }
        }

        return convertView;
    }

    /**
     * Holds one row's child views so getView can reach them without searching the view tree.
     */
    class ViewHolder {
        public SimpleDraweeView user_avatar_iv;
        public TextView gender_age_tv;
        public TextView user_name_tv;
        public TextView signtrue_tv;
        public TextView coord_tv;
        public LinearLayout gender_llt;
        public TextView distance_tv;
        public TextView last_time_tv;
        public ImageView gender_iv;

        /**
         * Runs once per inflated row. Each cast assumes the view type declared in item_find.
         */
        public ViewHolder(View v) {
            user_avatar_iv = (SimpleDraweeView) v.findViewById(R.id.user_avatar_iv);
            gender_age_tv = (TextView) v.findViewById(R.id.gender_age_tv);
            user_name_tv = (TextView) v.findViewById(R.id.user_name_tv);
            signtrue_tv = (TextView) v.findViewById(R.id.signtrue_tv);
            coord_tv = (TextView) v.findViewById(R.id.coord_tv);
            gender_llt = (LinearLayout) v.findViewById(R.id.gender_llt);
            distance_tv = (TextView) v.findViewById(R.id.distance_tv);
            last_time_tv = (TextView) v.findViewById(R.id.last_time_tv);
            gender_iv = (ImageView) v.findViewById(R.id.gender_iv);
        }
    }
}
