/*
 * Shows the users the account follows, with pull-to-refresh, a search box, swipe-to-unfollow and a
 * link to a stranger list. initData builds the adapter and the swipe menu, loads the full list
 * from api/circle/friends into userBeanList, and attaches the search watcher. A search queries the
 * same endpoint with keywords and puts searchUserBeanList into the shared adapter; an empty box
 * puts userBeanList back. While resumed, the fragment is registered with EventBus, and a
 * UserInfoPageEvent whose signtrue is "1" reloads the list. StrangerListFragment posts such an
 * event after a follow succeeds.
 */
package zalviren.com.seekfish.view.follow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import zalviren.com.seekfish.util.InputMethodUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.find.fragment.UserHomeFragment;
import zalviren.com.seekfish.view.follow.adapter.FollowFriendAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 关注模块
 */
public class FollowFragment extends BaseFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private EditText search_et;
    private TextView cancel_tv;
    private RelativeLayout contact_add_rlt;
    private TextView search_fail;
    private SwipeMenuListView contact_list_view;
    private FollowFriendAdapter adapter;
    private ImageView gender_iv;
    /**
     * Full follow list from the last load or refresh. An empty search restores it.
     */
    private List<UserBean> userBeanList;
    /**
     * Result of the latest search answer that was accepted. It stays null until the first search
     * returns, and the unfollow handler checks for that null.
     */
    private List<UserBean> searchUserBeanList;
    /**
     * Shared by every request in this class and replaced with a new map before each one, so one
     * request's keys never carry into another.
     */
    private Map<String, String> params;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public boolean isShowBackground() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.follow_fragment;
    }

    @Override
    protected void findView() {
        search_et = $(R.id.search_et);
        cancel_tv = $(R.id.cancel_tv);
        contact_add_rlt = $(R.id.contact_add_rlt);
        search_fail = $(R.id.search_fail);
        contact_list_view = $(R.id.contact_list_view);
        gender_iv = $(R.id.gender_iv);
        mSwipeLayout = $(R.id.swipe_refresh_layout);

        cancel_tv.setOnClickListener(this);
        contact_add_rlt.setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);

        // The refresh spinner cycles through these four holo colours.
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // An alpha of 50 out of 255 leaves both backgrounds at about 20% opacity.
        search_et.getBackground().setAlpha(50);
        cancel_tv.getBackground().setAlpha(50);
    }

    @Override
    protected void initData() {
        Log.e("follow_dbg", "关注执行");
        // setList creates the adapter, and the load callback calls adapter.setData, so setList
        // must run first. searchUser only attaches the text watcher and sends nothing yet.
        setList();
        loadData();
        searchUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity's isFragment flag is cleared each time this fragment resumes.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).isFragment = false;
        }
        // Registration happens in onResume and is undone in onPause, so events reach this fragment
        // only while it is resumed. Registering twice without the matching unregister would make
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void setList() {
        adapter = new FollowFriendAdapter(getActivityContext());
        contact_list_view.setAdapter(adapter);
        contact_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is closed before the profile page opens.
                InputMethodUtils.hideSoftInput(getActivityContext());
                UserBean userBean = (UserBean) parent.getItemAtPosition(position);
                addFragment(UserHomeFragment.newInstance(userBean.getUid()), true);
            }
        });
        // Each row's menu gets a single red delete item, 90 dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getResources().getString(R.string.delete_follow));
                deleteItem.setTitleSize(10);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        contact_list_view.setMenuCreator(creator);

        // listener item click event
        contact_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position is final so that the confirm handler, which runs later, can still read
                // it.
                new AlertDialog.Builder(getActivityContext())
                        .setTitle("确定要取消关注吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is the adapter's item: a search result while searching,
                                // else an entry of the full list. It leaves the list it is in.
                                params = new HashMap<String, String>();
                                // The row is read from the adapter when the user confirms, not
                                // when the menu was opened.
                                UserBean userBean = (UserBean) adapter.getItem(position);
                                params.put("uid", "" + userBean.getUid());
                                // A search result is another object than its entry in the full
                                // list, so the entry is found by uid.
                                for (int i = userBeanList.size() - 1; i >= 0; i--) {
                                    // The loop walks backwards, so removing index i never shifts
                                    // an element it has yet to visit. Every entry with that uid is
                                    // removed, including duplicates.
                                    if (userBeanList.get(i).getUid() == userBean.getUid()) userBeanList.remove(i);
                                }
                                // remove(Object) drops only the first element equal to userBean.
                                // While searching, that is the very object the adapter returned.
                                if (searchUserBeanList != null) searchUserBeanList.remove(userBean);
                                // The row disappears before the server answers. A failed request
                                // still leaves it gone and only shows the error message.
                                adapter.notifyDataSetChanged();
                                NetWorkManager.sendRequest(getActivity(), 0,
                                        "api/circle/delFriends", params,
                                        new NetWorkManager.OnRequestCallBack() {

                                            @Override
                                            public void onOk(String response) {
                                                // Only code 1 produces the success toast. Any other
                                                // code is silent.
                                                if (GsonUtils.getCodeFromJSON(response) == 1) {
                                                    ToastUtil.showCenterToast("取消关注成功");
                                                }
                                            }

                                            @Override
                                            public void onError(int code, String message) {
                                                ToastUtil.showCenterToast(message);
                                            }

                                        });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Empty handler: the dialog closes by default when the button is
                            // tapped.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Both the first load and the reload on EventBus go through here.
     */
    private void loadData() {
        loadNetData();
    }

    /**
     * @describe 加载网络数据
     */
    private void loadNetData() {
        params = new HashMap<>();
        // One page of at most 100 users is requested. No page number is sent, so there is no
        // further paging.
        params.put("pagesize", "100");
        NetWorkManager.sendRequest(getActivity(), 0, "api/circle/friends",
                params, new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        // userBeanList is replaced before the check. A result that fails
                        // validation still becomes the list that an empty search restores, while
                        // the rows on screen stay unchanged.
                        userBeanList = GsonUtils.jsonToBeanList(response,
                                new TypeToken<List<UserBean>>() {
                                }.getType());
                        if (ValidateUtils.isValidate(userBeanList)) {
                            adapter.setData(userBeanList);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showCenterShortToast("数据加载异常："
                                + message);
                    }
                });
    }

    /**
     * @describe 查询关注的好友
     */
    private void searchUser() {
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any change shows the cancel button and hides the stranger entry.
                // afterTextChanged runs next and reverses this when the trimmed text is empty.
                cancel_tv.setVisibility(View.VISIBLE);
                contact_add_rlt.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a box holding only spaces counts as empty, e.g. "  " restores the
                // full list.
                String text = search_et.getText().toString().trim();
                if (text.length() <= 0) {
                    cancel_tv.setVisibility(View.GONE);
                    search_fail.setVisibility(View.GONE);
                    contact_add_rlt.setVisibility(View.VISIBLE);
                    contact_list_view.setVisibility(View.VISIBLE);
                    Log.e("follow_dbg", (userBeanList == null ? 0 : userBeanList.size()) + "size");
                    // Before the first load has answered, this passes a null userBeanList to the
                    // adapter.
                    adapter.setData(userBeanList);
                } else {
                    // Every change that leaves non-blank text sends its own request, one per
                    // keystroke. The keyword check in onOk discards answers for older text.
                    params = new HashMap<>();
                    params.put("keywords", text);
                    params.put("pagesize", "100");
                    NetWorkManager.sendRequest(getActivity(), 0,
                            "api/circle/friends", params,
                            new NetWorkManager.OnRequestCallBack() {
                                @Override
                                public void onOk(String response) {
                                    Log.e("follow_dbg", "查询结果：" + response);
                                    // An answer for a keyword no longer in the box (typed over or
                                    // cleared meanwhile) is dropped.
                                    if (!text.equals(search_et.getText().toString().trim())) return;
                                    searchUserBeanList = GsonUtils
                                            .jsonToBeanList(
                                                    response,
                                                    new TypeToken<List<UserBean>>() {
                                                    }.getType());
                                    // A null result changes nothing, and an error only shows a
                                    // toast, so the previous list stays on screen.
                                    if (searchUserBeanList != null) {
                                        if (searchUserBeanList.size() > 0) {
                                            contact_list_view.setVisibility(View.VISIBLE);
                                            search_fail.setVisibility(View.GONE);
                                            adapter.setData(searchUserBeanList);
                                        } else {
                                            // An empty result hides the list and shows the
                                            // search_fail view in its place.
                                            contact_list_view.setVisibility(View.GONE);
                                            search_fail.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    ToastUtil.showCenterShortToast("数据加载异常：" + message);
                                }
                            });

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // full list and the stranger entry.
            case R.id.cancel_tv:
                InputMethodUtils.hideSoftInput(getActivityContext());
                search_et.setText("");
                break;

            // Opens the list of strangers. A follow made there posts the event that reloads this
            // list.
            case R.id.contact_add_rlt:
                // 转至陌生人列表
                addFragment(new StrangerListFragment(), true);
                break;
        }
    }

    /**
     * 将dp值转换为px值
     */
    private int dp2px(int dp) {
        // applyDimension multiplies by the screen density, and the cast truncates, e.g. 90 dp at
        // density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * EventBus delivers this method on the main thread because of its name. Only signtrue "1"
     * triggers a reload; other values are ignored.
     */
    public void onEventMainThread(UserInfoPageEvent event) {
        if (event.getSigntrue().equals("1")) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Sends the same request as loadNetData, but also stops the spinner and reports the
        // outcome in a toast.
        params = new HashMap<>();
        params.put("pagesize", "100");
        Log.e("follow_dbg", "下拉刷新开始");
        NetWorkManager.sendRequest(getActivity(), 0,
                "api/circle/friends", params,
                new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        Log.e("follow_dbg", "下拉刷新正常");
                        // The spinner is stopped in both onOk and onError, so neither outcome
                        // leaves it running.
                        mSwipeLayout.setRefreshing(false);
                        userBeanList = GsonUtils
                                .jsonToBeanList(
                                        response,
                                        new TypeToken<List<UserBean>>() {
                                        }.getType());
                        // A null parse result leaves both the adapter and the spinner's toast
                        // untouched.
                        if (userBeanList != null) {
                            // An empty list empties the rows too, and a toast says so.
                            adapter.setData(userBeanList);
                            if (userBeanList.size() > 0) {
                                ToastUtil.showCenterShortToast("刷新成功");
                            } else {
                                ToastUtil.showCenterShortToast("你还未关注任何人");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e("follow_dbg", "下拉刷新error");
                        mSwipeLayout.setRefreshing(false);
                        ToastUtil.showCenterShortToast("数据加载异常：" + message);
                    }
                });
    }
}
