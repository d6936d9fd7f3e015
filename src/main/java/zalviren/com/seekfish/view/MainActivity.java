/*
 * Hosts the main screen: a three-page ViewPager with find, hall and follow pages, and a custom tab
 * bar that shows one large icon for the current page and small icons on the left and right bars
 * for the page each bar leads to. onCreate registers with EventBus, starts location, and restarts
 * it every ten minutes; each successful fix posts the coordinates to a heartbeat endpoint. Page
 * swipes and bar taps set the same icon visibility pattern, and onClick reads that visibility to
 * pick the target page. EventBus events either log the user out or show invite dialogs, and
 * onDestroy releases location, the interval, EventBus and chat room membership.
 */
package zalviren.com.seekfish.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.FragmentAdapter;
import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.chat.PersonInviteHelper;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.event.ChatActivityIsRunEvent;
import zalviren.com.seekfish.event.InviteMessageEvent;
import zalviren.com.seekfish.event.RequestErrorEvent;
import zalviren.com.seekfish.helper.LocationHelper;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.service.ChatBackgroundService;
import zalviren.com.seekfish.util.ImageUtil;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.find.fragment.FindFragment;
import zalviren.com.seekfish.view.follow.fragment.FollowFragment;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.view.hall.fragment.HallFragment;
import zalviren.com.seekfish.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements OnClickListener so the three tool bars registered in findById all share onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_tool_bar, middle_tool_bar, right_tool_bar;
    private TextView find_icon_small_left, hall_icon_small_left, follow_icon_small_left;
    private TextView hall_icon_max, find_icon_max, follow_icon_max;
    private TextView find_icon_small_right, hall_icon_small_right, follow_icon_small_right;
    /**
     * Last page index passed to onPageSelected: 0 is find, 1 is hall, 2 is follow, matching the
     * order in mFragmentList.
     */
    private int currentIndex;

    private ViewPager main_viewpager;
    private FragmentAdapter mFragmentAdapter;
    /**
     * Insertion order in init defines the page indices that onPageSelected and onClick switch on.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HallFragment hallFragment;
    private FindFragment findFragment;
    private FollowFragment followFragment;
    private ImageView background_iv;
    private AMapLocationClient mAMapLocationClient;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long mExitTime;
    private Toast mToast;
    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    /**
     * onDestroy removes this view through wm only when it is non-null.
     */
    private View floatingView = null;
    /**
     * Read by onKeyDown: when true, back skips the leave-chat dialog even while a room chat flag
     * is set.
     */
    public boolean isFragment;
    /**
     * Reused for every heartbeat and cleared before each fill, so only the latest coordinates are
     * sent.
     */
    private Map<String, String> params;
    /**
     * Ten-minute interval subscription; unsubscribed in onDestroy so ticks stop touching the
     * destroyed client.
     */
    private Subscription subscription;

    /**
     * True between onResume and onPause; incoming invites are shown only while it is true.
     */
    public boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment);
        EventBus.getDefault().register(this);

        if (mAMapLocationClient == null) {
            // The client comes from the LocationHelper singleton with the application context, not
            // this activity.
            mAMapLocationClient = LocationHelper.INSTANCE.getInstance(MainApp.getAppContext());
        }

        params = new HashMap<>();

        // The listener is set before startLocation so the first fix reaches it.
        mAMapLocationClient.setLocationListener(locationListener);
        mAMapLocationClient.startLocation();

        // Re-run location (and thus the heartbeat report) every 10 minutes
        subscription = Observable.interval(10, TimeUnit.MINUTES).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // Restarting is needed because the listener stops location after each successful
                // fix; Observable.interval emits on RxJava's computation scheduler by default, so
                // this call runs off the main thread.
                mAMapLocationClient.startLocation();
            }
        });

        // findById must run before init, because init uses main_viewpager and the icon views that
        // findById looks up.
        findById();
        init();

        listenerYUNXIN();

    }

    private void listenerYUNXIN() {
        // Registers (the true argument) an online status observer with the NIM SDK; each status
        // change is only logged.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                Log.i("tracer", "监听云信在线状态: " + status);
            }
        }, true);
    }


    private void setBackground() {
        // Uses the user's stored background when ValidateUtils accepts it, otherwise the bundled
        // default drawable.
        if (ValidateUtils.isValidate(UserHelper.getCurrentBackground())) {
            ImageUtil.displayImage(UserHelper.getCurrentBackground(), background_iv);
        } else {
            background_iv.setBackground(ContextCompat.getDrawable(this, R.mipmap.default_background));
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 means a successful fix; any other code is ignored and the
                // next interval tick tries again.
                if (aMapLocation.getErrorCode() == 0) {
                    // Stopping here makes each startLocation call produce a single heartbeat
                    // instead of continuous updates.
                    mAMapLocationClient.stopLocation();
                    params.clear();
                    final double latitude = aMapLocation.getLatitude();
                    final double longitude = aMapLocation.getLongitude();
                    final String mAddress = aMapLocation.getAddress();
                    // Coordinates are sent as strings built by concatenation with an empty string.
                    params.put("latitude", latitude + "");
                    params.put("longitude", longitude + "");
                    // The heartbeat result is only logged; neither success nor failure changes any
                    // state here.
                    NetWorkManager.sendRequest(MainActivity.this, 0, "api/heater/connect", params, new NetWorkManager.OnRequestCallBack() {
                        @Override
                        public void onOk(String response) {
                            Log.e("tracer", "心跳地址：" + mAddress);
                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                            Log.e("tracer", "心跳错误：" + latitude + ":" + longitude);
                        }
                    });

                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;

        // A pending invite stored on MainApp is shown and then cleared, so it appears only once.
        if (MainApp.getInstance().inviteMessageEvent != null) {
            showMessageDialog(MainApp.getInstance().inviteMessageEvent);
            MainApp.getInstance().inviteMessageEvent = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapLocationClient.unRegisterLocationListener(locationListener);
        mAMapLocationClient.onDestroy();
        subscription.unsubscribe();

        EventBus.getDefault().unregister(this);
        if (floatingView != null) {
            wm.removeViewImmediate(floatingView);
        }
        // Leaves the multi-person call only when the stored chat flag is set; both callbacks
        // ignore the result.
        if (Settings.getBoolean("is_yunxin_chating", false)) {
            CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                @Override
                public void onOk() {
                }

                @Override
                public void onFailed(int code) {
                }
            });
        }

        // The outRoom request is always sent; on success it clears is_room_chating, the flag
        // onKeyDown checks.
        NetWorkManager.sendRequest(this, 0, "Api/Chatroom/outRoom", new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("tracer", "退出房间1");
                Settings.setBoolean("is_room_chating", false);
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    private void findById() {
        background_iv = (ImageView) findViewById(R.id.background_iv);
        // Called right after background_iv is found, since setBackground writes into that view.
        setBackground();
        left_tool_bar = (RelativeLayout) findViewById(R.id.left_tool_bar);
        middle_tool_bar = (RelativeLayout) findViewById(R.id.middle_tool_bar);
        right_tool_bar = (RelativeLayout) findViewById(R.id.right_tool_bar);

        find_icon_small_left = (TextView) findViewById(R.id.find_icon_small_left);
        hall_icon_small_left = (TextView) findViewById(R.id.hall_icon_small_left);
        follow_icon_small_left = (TextView) findViewById(R.id.follow_icon_small_left);

        hall_icon_max = (TextView) findViewById(R.id.hall_icon_max);
        find_icon_max = (TextView) findViewById(R.id.find_icon_max);
        follow_icon_max = (TextView) findViewById(R.id.follow_icon_max);


        find_icon_small_right = (TextView) findViewById(R.id.find_icon_small_right);
        hall_icon_small_right = (TextView) findViewById(R.id.hall_icon_small_right);
        follow_icon_small_right = (TextView) findViewById(R.id.follow_icon_small_right);

        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);

        // middle_tool_bar gets the listener too, but onClick has no case for it and ignores it.
        left_tool_bar.setOnClickListener(this);
        middle_tool_bar.setOnClickListener(this);
        right_tool_bar.setOnClickListener(this);
    }

    private void init() {
        hallFragment = new HallFragment();
        findFragment = new FindFragment();
        followFragment = new FollowFragment();

        mFragmentList.add(findFragment);
        mFragmentList.add(hallFragment);
        mFragmentList.add(followFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // A limit of 3 is above the two neighbours three pages can have, so no page is ever
        // destroyed while swiping.
        main_viewpager.setOffscreenPageLimit(3);
        main_viewpager.setAdapter(mFragmentAdapter);
        main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page shows its own large icon, and each small bar shows the page that bar
                // leads to. For example, on page 0 the left bar shows hall and the right bar shows
                // follow. On page 2 the left bar shows find and the right bar shows hall.
                switch (position) {
                    case 0:
                        find_icon_max.setVisibility(View.VISIBLE);
                        hall_icon_max.setVisibility(View.GONE);
                        follow_icon_max.setVisibility(View.GONE);

                        find_icon_small_left.setVisibility(View.GONE);
                        hall_icon_small_left.setVisibility(View.VISIBLE);
                        follow_icon_small_left.setVisibility(View.GONE);

                        find_icon_small_right.setVisibility(View.GONE);
                        hall_icon_small_right.setVisibility(View.GONE);
                        follow_icon_small_right.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        follow_icon_max.setVisibility(View.GONE);
                        hall_icon_max.setVisibility(View.VISIBLE);
                        find_icon_max.setVisibility(View.GONE);

                        find_icon_small_left.setVisibility(View.VISIBLE);
                        hall_icon_small_left.setVisibility(View.GONE);
                        follow_icon_small_left.setVisibility(View.GONE);

                        find_icon_small_right.setVisibility(View.GONE);
                        hall_icon_small_right.setVisibility(View.GONE);
                        follow_icon_small_right.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        follow_icon_max.setVisibility(View.VISIBLE);
                        hall_icon_max.setVisibility(View.GONE);
                        find_icon_max.setVisibility(View.GONE);

                        find_icon_small_left.setVisibility(View.VISIBLE);
                        hall_icon_small_left.setVisibility(View.GONE);
                        follow_icon_small_left.setVisibility(View.GONE);

                        find_icon_small_right.setVisibility(View.GONE);
                        hall_icon_small_right.setVisibility(View.VISIBLE);
                        follow_icon_small_right.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already starts at 0, so this call fires no onPageSelected; the move to 1 does,
        // and case 1 sets the starting icon layout for the hall page.
        main_viewpager.setCurrentItem(0);
        main_viewpager.setCurrentItem(1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Each bar's target depends on which small icon it shows. Tapping left goes to page 0 when
     * find is shown and to page 1 otherwise. Tapping right goes to page 2 when follow is shown and
     * to page 1 otherwise. For example, on page 2 the left bar shows find, so a tap goes to 0.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_tool_bar:
                if (find_icon_small_left.getVisibility() == View.VISIBLE) {
                    find_icon_max.setVisibility(View.VISIBLE);
                    hall_icon_max.setVisibility(View.GONE);
                    follow_icon_max.setVisibility(View.GONE);

                    find_icon_small_left.setVisibility(View.GONE);
                    hall_icon_small_left.setVisibility(View.VISIBLE);
                    follow_icon_small_left.setVisibility(View.GONE);

                    find_icon_small_right.setVisibility(View.GONE);
                    hall_icon_small_right.setVisibility(View.GONE);
                    follow_icon_small_right.setVisibility(View.VISIBLE);
                    // Visibilities are set before the page change; setCurrentItem then fires
                    // onPageSelected, which applies the same pattern again.
                    main_viewpager.setCurrentItem(0);
                } else {
                    follow_icon_max.setVisibility(View.GONE);
                    hall_icon_max.setVisibility(View.VISIBLE);
                    find_icon_max.setVisibility(View.GONE);

                    find_icon_small_left.setVisibility(View.VISIBLE);
                    hall_icon_small_left.setVisibility(View.GONE);
                    follow_icon_small_left.setVisibility(View.GONE);

                    find_icon_small_right.setVisibility(View.GONE);
                    hall_icon_small_right.setVisibility(View.GONE);
                    follow_icon_small_right.setVisibility(View.VISIBLE);
                    main_viewpager.setCurrentItem(1);
                }
                break;
            case R.id.right_tool_bar:
                if (follow_icon_small_right.getVisibility() == View.VISIBLE) {
                    follow_icon_max.setVisibility(View.VISIBLE);
                    hall_icon_max.setVisibility(View.GONE);
                    find_icon_max.setVisibility(View.GONE);

                    find_icon_small_left.setVisibility(View.VISIBLE);
                    hall_icon_small_left.setVisibility(View.GONE);
                    follow_icon_small_left.setVisibility(View.GONE);

                    find_icon_small_right.setVisibility(View.GONE);
                    hall_icon_small_right.setVisibility(View.VISIBLE);
                    follow_icon_small_right.setVisibility(View.GONE);
                    main_viewpager.setCurrentItem(2);
                } else {
                    follow_icon_max.setVisibility(View.GONE);
                    hall_icon_max.setVisibility(View.VISIBLE);
                    find_icon_max.setVisibility(View.GONE);

                    find_icon_small_left.setVisibility(View.VISIBLE);
                    hall_icon_small_left.setVisibility(View.GONE);
                    follow_icon_small_left.setVisibility(View.GONE);

                    find_icon_small_right.setVisibility(View.GONE);
                    hall_icon_small_right.setVisibility(View.GONE);
                    follow_icon_small_right.setVisibility(View.VISIBLE);
                    main_viewpager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every handled back press returns true, consuming the event so the default finish is not
        // run.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("tracer", Settings.getBoolean("is_room_chating", false) + ":" + isFragment);
            // An active room chat takes priority over the fragment back stack and the double-press
            // exit, unless isFragment is set.
            if (Settings.getBoolean("is_room_chating", false) && !isFragment) {
                DialogUtil.showDefaultDialog(this, "提示", "你正在聊天中，点击确定退出聊天并退出程序", "确定退出", "后台运行", new DialogUtil.DialogImpl() {
                    @Override
                    public void onOk() {
                        // Confirming leaves both the call session and the chat room, finishes
                        // every tracked activity, then ends the process.
                        CallController.INSTANCE.outSessionMultiRoom();
                        ChatController.INSTANCE.outChatRoom(MainActivity.this);
                        MainApp.finishAllActivity();
                        System.exit(0);
                        System.gc();
                    }

                    @Override
                    public void onCancle() {
                        // Choosing to keep running sends every tracked activity's task to the back
                        // instead of finishing anything.
                        for (Activity activity : MainApp.activitys) {
                            activity.moveTaskToBack(true);
                        }
                    }
                });
                return result;
            } else {
                // Popping a pushed fragment comes before any exit handling.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    return result;
                } else {
                    // For example, a press at 10000 ms with mExitTime 0 shows the toast and stores
                    // 10000; a press at 11500 is only 1500 ms later, so the app exits. mExitTime
                    // starts at 0, so the first press always takes this branch, and mToast is
                    // therefore set before the else branch reads it.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        mToast = Toast.makeText(MainApp.getAppContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                        mExitTime = System.currentTimeMillis();
                        return result;
                    } else {
                        mToast.cancel();
                        finish();
                        System.exit(0);
                        System.gc();
                        return result;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Code 1 clears the stored uid and token, both on disk and in NetWorkManager's in-memory copy,
     * before opening login, so later requests carry no token.
     */
    public void onEventMainThread(RequestErrorEvent event) {
        if (event.getCode() == 1) {
            Settings.setLong("current_login_uid", 0L);
            Settings.setString("current_user_token", "");
            NetWorkManager.token = "";

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            ToastUtil.showToast(this, "你的账号在别处使用，请重新登录");
        }
    }

    /**
     * An invite that arrives while paused or in the background is not shown by this handler.
     */
    public void onEventMainThread(InviteMessageEvent event) {
        Log.e("tracer", "jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
        if (isResume && MainApp.getInstance().isAppOnForeground()) {
            showMessageDialog(event);
        }

    }

    /**
     * PersonInviteHelper runs the invite flow. When it reports model 1 while the background chat
     * service is running, the service is stopped and ChatActivityIsRunEvent is posted.
     */
    private void showMessageDialog(InviteMessageEvent event) {
        PersonInviteHelper.INSTANCE.managerInviteMessage(this, event, new PersonInviteHelper.GoInRoomListener() {
            @Override
            public void onOK(int model) {
                if (model == 1 && MainApp.backGroundChatServiceISRun) {
                    Intent intent = new Intent(MainActivity.this, ChatBackgroundService.class);
                    stopService(intent);
                    EventBus.getDefault().post(new ChatActivityIsRunEvent());
                }
            }
        });
    }
}
