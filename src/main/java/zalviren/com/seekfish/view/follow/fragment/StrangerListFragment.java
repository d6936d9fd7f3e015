/*
 * Lists users from api/circle/newFriends and lets the user follow one by swiping a row and tapping
 * its menu item, which posts to api/circle/addFriends. Rows reuse FollowFriendAdapter. A tap on a
 * row opens that user's profile, and back_rlt closes the fragment through finishTopFragment. A
 * successful follow posts UserInfoPageEvent(0, "1"), which tells FollowFragment to reload; the
 * followed user stays in this list.
 */
package zalviren.com.seekfish.view.follow.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.thirdparty.swipemenulistview.SwipeMenu;
import zalviren.com.seekfish.thirdparty.swipemenulistview.SwipeMenuCreator;
import zalviren.com.seekfish.thirdparty.swipemenulistview.SwipeMenuItem;
import zalviren.com.seekfish.thirdparty.swipemenulistview.SwipeMenuListView;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.view.find.fragment.UserHomeFragment;
import zalviren.com.seekfish.view.follow.adapter.FollowFriendAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 陌生人列表
 */
public class StrangerListFragment extends BaseFragment
        implements View.OnClickListener {

    private RelativeLayout back_rlt;
    private SwipeMenuListView stranger_list;
    private Map<String, String> params;
    private FollowFriendAdapter adapter;
    /**
     * The last loaded list. Menu clicks index into it by row position.
     */
    private List<UserBean> userBeanList;

    @Override
    protected int getLayoutResId() {
        return R.layout.stranger_list;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        stranger_list = $(R.id.stranger_list);
        back_rlt.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // loadData runs before setList, and its callback calls adapter.setData. The answer
        // therefore has to arrive after setList has created the adapter.
        loadData();
        setList();
    }

    private void setList() {
        adapter = new FollowFriendAdapter(getActivityContext());
        stranger_list.setAdapter(adapter);
        stranger_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBean userBean = (UserBean) parent.getItemAtPosition(position);
                addFragment(UserHomeFragment.newInstance(userBean.getUid()), true);
            }
        });
        // Each row's menu gets a single light-green follow item, 90 dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "follow" item
                SwipeMenuItem followItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                followItem.setBackground(new ColorDrawable(getResources().getColor(R.color.light_green)));
                // set item width
                followItem.setWidth(dp2px(90));
                followItem.setTitle(getResources().getString(R.string.add_follow));
                followItem.setTitleSize(10);
                followItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(followItem);
            }
        };
        // set creator
        stranger_list.setMenuCreator(creator);
        // listener item click event
        stranger_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // follow
                params = new HashMap<String, String>();
                // The uid is read from userBeanList, not from the adapter. Positions match as long
                // as the adapter shows the list that loadData gave it.
                params.put("uid", "" + userBeanList.get(position).getUid());
                NetWorkManager.sendRequest(getActivity(), 0,
                        "api/circle/addFriends", params,
                        new NetWorkManager.OnRequestCallBack() {

                            @Override
                            public void onOk(String response) {
                                Log.e("dbg_add_friend", response);
                                // Only code 1 shows the toast and posts the event. Other codes are
                                // only logged.
                                if (GsonUtils.getCodeFromJSON(response) == 1) {
                                    ToastUtil.showCenterToast("关注成功");
                                    // FollowFragment receives this event only while it is
                                    // registered, between its onResume and onPause.
                                    EventBus.getDefault().post(new UserInfoPageEvent(0, "1"));
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                ToastUtil.showCenterToast(message);
                            }

                        });
            }
        });
    }

    private void loadData() {
        params = new HashMap<>();
        // A single page of at most 100 users, as in FollowFragment.
        params.put("pagesize", "100");
        NetWorkManager.sendRequest(getActivity(), 0,
                "api/circle/newFriends", params,
                new NetWorkManager.OnRequestCallBack() {

                    @Override
                    public void onOk(String response) {
                        Log.e("dbg_get_stranger", response);
                        // Unlike the follow list, the result goes to the adapter even when it is
                        // null or empty. A failed request shows its message in a toast and leaves
                        // the list as it was.
                        userBeanList = GsonUtils
                                .jsonToBeanList(
                                        response,
                                        new TypeToken<List<UserBean>>() {
                                        }.getType());
                        adapter.setData(userBeanList);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showCenterToast(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rlt:
                // The only click listener this fragment sets is on back_rlt.
                finishTopFragment();
                break;
        }
    }

    /**
     * 将dp值转换为px值
     */
    private int dp2px(int dp) {
        // The same density conversion as in FollowFragment, e.g. 90 dp at density 3.0 gives 270
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }
}
