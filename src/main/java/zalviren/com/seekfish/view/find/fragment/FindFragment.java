/*
 * Shows a paged list of nearby users, fetched for the device's current location. The first load, a
 * pull-to-refresh and a load more each set page and requestType and then start the location
 * client; only the location listener sends the request, with the fix's coordinates, the page and a
 * page size of 10, through FindController. The answer is applied by the request type captured at
 * send time: a first load or refresh replaces alllist, a load more appends to it, and alllist
 * backs the adapter. Tapping a row opens UserHomeFragment for that user's uid.
 */
package zalviren.com.seekfish.view.find.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.LocationHelper;
import zalviren.com.seekfish.updater.DataUpdateAdapter;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.find.controller.FindController;
import zalviren.com.seekfish.witget.pulltorefresh.LoadMoreListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private LoadMoreListView mListView;
    private FindAdapter mAdapter;
    private AMapLocationClient mAMapLocationClient;
    private String mAddress;
    private List<UserBean> findFriendList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeLayout;
    private TextView request_agin_tv;
    /**
     * Rows the adapter shows; a first load with rows or a refresh replaces them, and a load more
     * appends to them.
     */
    private List<UserBean> alllist = new ArrayList<>();
    /**
     * Page number sent with the next request, starting at 1.
     */
    int page = 1;
    private int requestType;//1：第一次请求  2：刷新请求  3：加载更多
    private AVLoadingIndicatorView avloadingIndicatorView;

    @Override
    public boolean isShowBackground() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.find_fragment;
    }


    @Override
    protected void findView() {
        mListView = $(R.id.find_list);
        mSwipeLayout = $(R.id.swipe_refresh_layout);
        request_agin_tv = $(R.id.request_agin_tv);
        avloadingIndicatorView = $(R.id.avloadingIndicatorView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's data, so it is a UserBean from alllist, and
                // its uid opens that user's home page.
                UserBean userBean = (UserBean) parent.getItemAtPosition(position);
                addFragment(UserHomeFragment.newInstance(userBean.getUid()), true);
            }
        });
        request_agin_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides itself and starts a new first load, which shows the loading
                // indicator again.
                request_agin_tv.setVisibility(View.GONE);
                loadData();
            }
        });
        mSwipeLayout.setOnRefreshListener(this);//设置下拉刷新
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);//设置刷新动画颜色
        mListView.setOnLoadMoreListener(this);//设置加载更多
    }

    @Override
    protected void initData() {
        // initData uses mListView from findView, so findView must have run before it.
        mAdapter = new FindAdapter();
        mListView.setAdapter(mAdapter);
        // The client is fetched only once per fragment instance, so a repeated initData reuses it.
        if (mAMapLocationClient == null) {
            mAMapLocationClient = LocationHelper.INSTANCE.getInstance(MainApp.getAppContext());
        }
        // The listener has to be set before loadData starts locating, since every request is sent
        // from a fix it receives.
        mAMapLocationClient.setLocationListener(locationListener);
        loadData();
    }

    //请求附近用户
    private void loadData() {
        // The indicator stays visible until the answer or a failed fix hides it; the request
        // itself waits for the next location fix.
        avloadingIndicatorView.setVisibility(View.VISIBLE);
        page = 1;
        requestType = 1;
        mAMapLocationClient.startLocation();
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 marks a usable fix; any other code goes to the failure branch below
                // without sending a request.
                if (aMapLocation.getErrorCode() == 0) {
                    // Stopping here keeps later fixes from sending the same request again.
                    mAMapLocationClient.stopLocation();
                    // The answer is handled as the type and page it was asked for: a refresh or load
                    // more started while it is on its way changes the fields, not what it is.
                    final int type = requestType;
                    final int sentPage = page;
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    Map<String, String> param = new HashMap<>();
                    param.put("page", page + "");
                    // Page size is fixed at 10; only the page number changes between load-more
                    // requests.
                    param.put("pagesize", "10");
                    param.put("latitude", latitude + "");
                    param.put("longitude", longitude + "");
                    FindController.INSTANCE.getNearbyFriends(getActivityContext(), param, new FindController.FindListener() {
                        @Override
                        public void onOk(List list) {
                            if (list != null) {
                                if (type == 1) {//第一次请求
                                    avloadingIndicatorView.setVisibility(View.GONE);
                                    // An empty first answer keeps whatever rows are shown and
                                    // offers a retry instead.
                                    if (list.size() <= 0) {
                                        request_agin_tv.setText("附近没人，点击我再试试");
                                        request_agin_tv.setVisibility(View.VISIBLE);
                                    } else {
                                        alllist.clear();
                                        alllist.addAll(list);
                                        mAdapter.setData(alllist);
                                        request_agin_tv.setVisibility(View.GONE);
                                    }
                                } else if (type == 2) {//刷新请求
                                    // Only an empty answer with no rows shown offers a retry; with
                                    // rows shown an empty answer takes the else branch and clears
                                    // them, e.g. 5 rows and 0 returned leaves an empty list and
                                    // still toasts success.
                                    if (list.size() <= 0 && alllist.size() <= 0) {
                                        mSwipeLayout.setRefreshing(false);
                                        request_agin_tv.setText("附近没人，点击我再试试");
                                        request_agin_tv.setVisibility(View.VISIBLE);
                                    } else {
                                        alllist.clear();
                                        alllist.addAll(list);
                                        mAdapter.setData(alllist);
                                        mSwipeLayout.setRefreshing(false);
                                        ToastUtil.showTopShortToast("刷新成功");
                                    }
                                } else {//加载更多
                                    // An empty page leaves page where it is, so after page 3 comes
                                    // back empty the next load more asks for page 4.
                                    if (list.size() <= 0) {
                                        ToastUtil.showTopShortToast("没有更多数据了");
                                    } else if (page == sentPage) {
                                        // Otherwise a refresh has since set page back to 1 and
                                        // replaced the rows, so these rows are dropped.
                                        alllist.addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Every non-null load-more answer ends the list footer's
                                    // loading state, whether rows came back or not.
                                    mListView.onLoadMoreComplete();
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // type is the captured value, so a failure is cleaned up the way its
                            // own request started even if another load began meanwhile.
                            if (type == 1) {
                                avloadingIndicatorView.setVisibility(View.GONE);
                                request_agin_tv.setVisibility(View.VISIBLE);
                            } else if (type == 2) {
                                mSwipeLayout.setRefreshing(false);
                                ToastUtil.showTopShortToast("刷新失败:" + msg);
                            } else {
                                // The next load more asks for this page again.
                                if (page == sentPage) page--;
                                mListView.onLoadMoreComplete();
                                ToastUtil.showTopShortToast("加载失败：" + msg);
                            }
                        }
                    });
                } else {//失败
                    // A failed location fix gets the same cleanup as a failed request, but without
                    // a toast. A load more also stops locating, so no later fix sends it, and the
                    // next load more asks for its page again.
                    if (requestType == 1) {
                        avloadingIndicatorView.setVisibility(View.GONE);
                        request_agin_tv.setVisibility(View.VISIBLE);
                    } else if (requestType == 2) {
                        mSwipeLayout.setRefreshing(false);
                    } else {
                        mAMapLocationClient.stopLocation();
                        page--;
                        mListView.onLoadMoreComplete();
                    }
                }
            }

        }
    };


    @Override
    public void onRefresh() {
        // A refresh keeps the shown rows until its answer arrives and uses only the swipe layout's
        // spinner, not the loading indicator.
        page = 1;
        requestType = 2;
        mAMapLocationClient.startLocation();

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page. A refresh and loadData set it back to 1, a failed load more back
        // by one.
        page++;
        requestType = 3;
        mAMapLocationClient.startLocation();

    }


    /**
     * Holds the views of one item_find row, looked up once in the constructor.
     */
    class ViewHolder {
        public SimpleDraweeView user_avatar_iv;
        public TextView gender_age_tv;
        public TextView user_name_tv;
        public TextView signtrue_tv;
        public TextView coord_tv;
        public LinearLayout gender_llt;
        public ImageView gender_iv;
        public TextView distance_tv;
        public TextView last_time_tv;

        public ViewHolder(View view) {
            user_avatar_iv = (SimpleDraweeView) view.findViewById(R.id.user_avatar_iv);
            gender_age_tv = (TextView) view.findViewById(R.id.gender_age_tv);
            user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
            signtrue_tv = (TextView) view.findViewById(R.id.signtrue_tv);
            coord_tv = (TextView) view.findViewById(R.id.coord_tv);
            gender_llt = (LinearLayout) view.findViewById(R.id.gender_llt);
            gender_iv = (ImageView) view.findViewById(R.id.gender_iv);
            distance_tv = (TextView) view.findViewById(R.id.distance_tv);
            last_time_tv = (TextView) view.findViewById(R.id.last_time_tv);
        }

    }

    /**
     * Draws each user row from the list handed to setData; getView treats every item as a
     * UserBean.
     */
    class FindAdapter extends DataUpdateAdapter {

        public FindAdapter() {
            super(getActivityContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserBean bean = (UserBean) getItem(position);
            // The row is inflated on every call rather than taken from convertView, so the tag
            // check below finds no holder and attaches a new one.
            View view = View.inflate(getActivity(), R.layout.item_find, null);
            FindFragment.ViewHolder viewHolder = (FindFragment.ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            // An invalid bean leaves the row as inflated.
            if (ValidateUtils.isValidate(bean)) {
                if (ValidateUtils.isValidate(bean.getAvatar())) {
                    // The fixed suffix is appended to the avatar URL as a query string.
                    FrescoUtil.INSTANCE.displayNetImage(viewHolder.user_avatar_iv, bean.getAvatar() + "?imageView2/0/w/400");
                }
                // Sex 1 gets the male icon and background; every other value, including 0, gets
                // the female ones.
                if (bean.getSex() == 1) {
                    viewHolder.gender_iv.setImageResource(R.mipmap.other_person_main_man);
                    viewHolder.gender_llt.setBackgroundResource(R.drawable.find_male_bg_shape);
                } else {
                    viewHolder.gender_iv.setImageResource(R.mipmap.other_person_main_woman);
                    viewHolder.gender_llt.setBackgroundResource(R.drawable.find_female_bg_shape);
                }
                // Appending "" turns each value into text, so a null nickname, signature or
                // address shows as the word null.
                viewHolder.gender_age_tv.setText(bean.getAge() + "");
                viewHolder.user_name_tv.setText(bean.getNickname() + "");
                viewHolder.signtrue_tv.setText(bean.getSignature() + "");
                viewHolder.coord_tv.setText(bean.getHeater_address() + "");
                // The distance is divided by 1000 for kilometres, e.g. 2000 gives 2.0 and 1234
                // gives 1.234.
                float num = bean.getDistance() / 1000f;
                // A whole number of kilometres prints as e.g. "1.0km", any other with two decimals.
                if (num % 1 == 0) {
                    viewHolder.distance_tv.setText(num + "km");
                } else {
                    // DecimalFormat rounds half-even to two places, so 1.234 prints as "1.23km"
                    // and 0.5 as "0.50km".
                    DecimalFormat df = new DecimalFormat("0.00");
                    viewHolder.distance_tv.setText(df.format(num) + "km");
                }
                // Without a valid time the label keeps its layout text.
                if (ValidateUtils.isValidate(bean.getLast_heater_time())) {
                    String lasttime = DateUtil.timeMachineRecordTime(bean.getLast_heater_time());
                    viewHolder.last_time_tv.setText(lasttime + "");
                }
            }
            return view;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host has its isFragment flag cleared when this list comes back into
        // view.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).isFragment = false;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener before destroying the client keeps fixes from reaching this
        // destroyed fragment.
        mAMapLocationClient.unRegisterLocationListener(locationListener);
        mAMapLocationClient.onDestroy();
    }
}
