/*
 * Robolectric tests that drive the logged-in main screen against the server named by the
 * seekfish.server property, checking both what the views show and what the server then holds. Each
 * test registers fresh users through the API and puts the device at a latitude of its own. It
 * starts MainActivity the way a logged-in launch does, then works the pages with clicks, drags,
 * typed text and pull-to-refresh. It checks the outcome in view text, toasts, dialogs and fragment
 * tags, and again through api calls, including the stub push poll. One MainActivity controller per
 * test is kept so closeMain can destroy it and log out afterwards.
 */
package zalviren.com.seekfish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.find.fragment.UserHomeFragment;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages: find (nearby people), a user's home page, follow, new people. */
public class FindFollowTest extends AppTestBase {
    /**
     * Counts test instances. JUnit builds one instance per test, so each test reads a new value
     * into lat: 0 gives -40.5, 1 gives -38.5, 29 gives 17.5, and 30 wraps back to -40.5.
     */
    private static int spots;
    /**
     * Stays null when a test fails before startMain, which closeMain allows for.
     */
    private ActivityController<MainActivity> main;
    /** A spot of this test's own (out in the Pacific), far from other tests' users. */
    private final double lat = -40.5 + 2 * (spots++ % 30), lng = -130.5;

    /**
     * Runs after each test, passed or failed, so the next test's launch starts with no live
     * MainActivity and no stored token.
     */
    @After
    public void closeMain() {
        // Tearing the activity down through pause, stop and destroy runs its lifecycle exit code
        // before the next test.
        if (main != null) main.pause().stop().destroy();
        // Settings stays on this run's preferences until the next app's start opens its own: log out there
        Settings.setString(UserHelper.KEY_USER_TOKEN, "");
    }

    /** The device's position (Android's location service), dx/dy in degrees off this test's spot. */
    private void placeDevice(double dy, double dx) {
        // Only the GPS provider gets a fix. Tests that never call this start with no known
        // position, which findPageListsPeopleNearestFirst relies on for its first retry text.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat + dy);
        fix.setLongitude(lng + dx);
        // Stamped with the wall-clock time at the moment the test places the device.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Logged in: the launcher goes straight to MainActivity. */
    private MainActivity startMain(JSONObject user) throws Exception {
        // MainApp opens Settings on a background thread; open it here first, on this app's preferences
        Settings.initialize(RuntimeEnvironment.getApplication());
        // The user JSON from registration is turned into a UserBean and saved as the current user,
        // together with the token below, before LoginActivity is created.
        UserHelper.saveCurrentUserToSP(GsonUtils.deSerializedFromJson(user.toString(), UserBean.class));
        Settings.setString(UserHelper.KEY_USER_TOKEN, user.getString("token"));
        LoginActivity login = launch(LoginActivity.class).get();
        // MainActivity is built from the exact Intent LoginActivity started; setup runs it through
        // create, start, postCreate, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main.get();
    }

    /**
     * Asks the server for the first page of at most 10 people around a point, as that token's
     * user, and returns the data array.
     */
    private static JSONArray nearby(String token, double lat, double lng) throws Exception {
        return api(0, "api/circle/nearbyFriends", token, "page", "1", "pagesize", "10",
                "latitude", lat + "", "longitude", lng + "").getJSONArray("data");
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mainScreenBarsHeartbeatAndBack() throws Exception {
        // Two fresh users: other only queries the server and never starts an app.
        final JSONObject me = registerUser(newPhone(), "secret1", "main");
        final JSONObject other = registerUser(newPhone(), "secret1", "other");
        placeDevice(0, 0);
        final MainActivity a = startMain(me);
        // the start heartbeat stored the device position: another user nearby sees me there
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray list = nearby(other.getString("token"), lat, lng);
                return list.length() == 1 && list.getJSONObject(0).getLong("uid") == me.getLong("uid");
            }
        });
        ViewPager pager = (ViewPager) a.findViewById(R.id.main_viewpager);
        // The pager opens on the middle page, index 1 (hall). The left bar goes to find (0), and
        // pressed again returns to 1. The right bar goes to follow (2) and back to 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(a, R.id.hall_icon_max) && shown(a, R.id.find_icon_small_left) && shown(a, R.id.follow_icon_small_right));
        click(a, R.id.left_tool_bar);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(a, R.id.find_icon_max) && shown(a, R.id.hall_icon_small_left) && shown(a, R.id.follow_icon_small_right));
        click(a, R.id.left_tool_bar);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(a, R.id.hall_icon_max) && shown(a, R.id.find_icon_small_left));
        click(a, R.id.right_tool_bar);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shown(a, R.id.follow_icon_max) && shown(a, R.id.find_icon_small_left) && shown(a, R.id.hall_icon_small_right));
        click(a, R.id.right_tool_bar);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(a, R.id.hall_icon_max) && shown(a, R.id.follow_icon_small_right));
        // one back press only warns (a second within 2 s would end the process)
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }

    /** A user whose client reported a position dy degrees north of this test's spot. */
    private JSONObject userNear(String name, double dy) throws Exception {
        JSONObject u = registerUser(newPhone(), "secret1", name);
        // lat + dy is added as doubles before + "" turns it into text, so the server gets the
        // shifted latitude and not two numbers glued together.
        data(api(0, "api/heater/connect", u.getString("token"), "latitude", lat + dy + "", "longitude", lng + ""));
        return u;
    }

    private static String rowText(ListView list, int position, int id) {
        // ListView children are only the rows on screen, so the adapter position is offset by the
        // first visible one: position 11 with first visible 10 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags from (x1, y1) to (x2, y2) on the view and lifts slowly (no fling). */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Lets posts already queued, and a list still settling from an earlier drag, finish before
        // the new gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Twenty moves 10 ms apart, spaced evenly. Dragging y from 300 to -3000 moves 165 px per
        // step.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        // UP comes at t+2000, 1.8 s after the last move at t+200, so the velocity seen at release
        // is near zero and no fling follows.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x2, y2, 0));
        // frames go by: the list settles (springs back at its end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /**
     * Pulls the list down. Robolectric runs the refresh circle's animation but never calls the view's
     * onAnimationEnd, where SwipeRefreshLayout tells its listener; the test ends it as a frame would.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // A downward pull of 380 px from near the top edge, far enough that the layout has already
        // started refreshing when the next line checks.
        drag(layout, 100, 20, 100, 400);
        assertTrue(layout.isRefreshing());
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The refresh circle is the layout's ImageView child. View.onAnimationEnd is
            // protected, so it is reached by reflection and called on that child only.
            if (layout.getChildAt(i) instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void findPageListsPeopleNearestFirst() throws Exception {
        JSONObject me = registerUser(newPhone(), "secret1", "finder");
        final MainActivity a = startMain(me);
        click(a, R.id.left_tool_bar);
        // The find page reports its failure or empty states in this one text view, and tapping it
        // asks again.
        final TextView retry = (TextView) a.findViewById(R.id.request_agin_tv);
        // the device knows no position: the retry text
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("加载失败，点击重试", retry.getText().toString());
        // a position, but nobody near
        placeDevice(0, 0);
        retry.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.getVisibility() == View.VISIBLE && retry.getText().toString().equals("附近没人，点击我再试试");
            }
        });
        // eleven people come near (about 1.1 km apart); the nearest one is a woman
        JSONObject nearest = null;
        // Registered farthest first, with dy = 0.01 × (i + 1): near10 sits 0.11° north and near0,
        // registered last, sits 0.01° north. nearest ends as near0, and 0.01° of latitude is the
        // 1.11 km checked below.
        for (int i = 10; i >= 0; i--) {
            nearest = userNear("near" + i, 0.01 * (i + 1));
        }
        // Only nearest gets a sex value and a signature, so row 0 is the one to check for the
        // woman icon and the signature text.
        api(0, "api/user/infoEdit", nearest.getString("token"), "sex", "2", "signature", "by the river");
        final ListView list = (ListView) a.findViewById(R.id.find_list);
        retry.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Eleven people but only ten rows, because the page size is 10. The child-count
                // check waits until rows are actually laid out.
                return list.getAdapter().getCount() == 10 && list.getChildCount() > 0;
            }
        });
        // The server's own view of nearest supplies the expected age and address text.
        JSONObject first = data(api(0, "api/circle/userCenter", me.getString("token"), "uid", nearest.getString("uid")));
        assertEquals("near0", rowText(list, 0, R.id.user_name_tv));
        assertEquals("near1", rowText(list, 1, R.id.user_name_tv));
        assertEquals(first.getInt("age") + "", rowText(list, 0, R.id.gender_age_tv));
        assertEquals("by the river", rowText(list, 0, R.id.signtrue_tv));
        assertEquals(first.getString("heater_address"), rowText(list, 0, R.id.coord_tv));
        assertEquals("1.11km", rowText(list, 0, R.id.distance_tv));
        assertEquals("刚刚", rowText(list, 0, R.id.last_time_tv));
        ImageView sex = (ImageView) list.getChildAt(0).findViewById(R.id.gender_iv);
        assertEquals(R.mipmap.other_person_main_woman, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // a slow network: page 2 is still on its way when the user goes back up and pulls to refresh
        String server = System.getProperty("seekfish.server");
        // Port 0 takes any free port. The 10 s timeout makes accept throw instead of hanging if no
        // request arrives.
        ServerSocket gate = new ServerSocket(0);
        gate.setSoTimeout(10000);
        // While the property points at the gate, the scroll to the list's end sends its page-2
        // request there, and the gate holds it unanswered.
        System.setProperty("seekfish.server", "http://127.0.0.1:" + gate.getLocalPort() + "/");
        Socket held;
        BufferedReader request;
        try {
            drag(list, 100, 300, 100, -3000);
            // the push client's poll may come to the gate too: it is turned away and asks again
            while (!(request = new BufferedReader(new InputStreamReader((held = gate.accept()).getInputStream())))
                    .readLine().contains("nearbyFriends")) held.close();
        } finally {
            // Restored in finally, so the refresh and later requests go to the real server even if
            // accept timed out.
            System.setProperty("seekfish.server", server);
        }
        // Back to the top so the next pull lands on a list at its first row.
        drag(list, 100, 20, 100, 3000);
        // pull to refresh
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForToast("刷新成功");
        // page 2 comes after the refresh: the refreshed rows stay and the footer goes
        while (request.ready()) request.read();
        // The late reply is the real server's page 2 for this user, served with a Content-Length
        // counted in UTF-8 bytes.
        byte[] late = api(0, "api/circle/nearbyFriends", me.getString("token"), "page", "2", "pagesize", "10",
                "latitude", lat + "", "longitude", lng + "").toString().getBytes("UTF-8");
        held.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + late.length + "\r\n\r\n").getBytes("UTF-8"));
        held.getOutputStream().write(late);
        held.close();
        gate.close();
        // The footer disappearing marks that the late page was handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getFooterViewsCount() == 0;
            }
        });
        // Still 10: the late page 2 was not appended to the refreshed rows.
        assertEquals(10, list.getCount());
        // scrolling to the end loads page 2, then there is no more
        drag(list, 100, 300, 100, -3000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 11 && list.getFooterViewsCount() == 0;
            }
        });
        assertEquals("near10", ((UserBean) list.getItemAtPosition(10)).getNickname());
        drag(list, 100, 300, 100, -3000);
        waitForToast("没有更多数据了");
    }

    /** Taps a row of the list (as a finger's tap on it does) and returns the page it opened. */
    private static UserHomeFragment openRow(MainActivity a, ListView list, int position) {
        // Passes the on-screen child, the position, and the position again as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Idling runs the fragment transaction the click queued, so the tag lookup below can find
        // the page.
        shadowOf(Looper.getMainLooper()).idle();
        return (UserHomeFragment) a.getSupportFragmentManager().findFragmentByTag("UserHomeFragment");
    }

    private static String homeText(UserHomeFragment home, int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    /**
     * The view exists once the fragment is created. The nickname shows only after the profile has
     * loaded, so waiting on both avoids reading blank fields.
     */
    private static void waitForHome(final UserHomeFragment home, final String nickname) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.getView() != null && nickname.equals(homeText(home, R.id.user_name_tv));
            }
        });
    }

    /**
     * Idles after the click so toasts, dialogs and fragment changes the click posted are in place
     * before the caller checks.
     */
    private static void homeClick(UserHomeFragment home, int id) {
        home.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts me's follows on the server, up to 100.
     */
    private static int follows(JSONObject me) throws Exception {
        return api(0, "api/circle/friends", me.getString("token"), "pagesize", "100").getJSONArray("data").length();
    }

    @Test
    public void homePageFollowFlowersAndInvite() throws Exception {
        final JSONObject me = registerUser(newPhone(), "secret1", "visitor");
        final JSONObject host = userNear("host", 0.01);
        JSONObject away = userNear("away", 0.02);
        // away logs out, which is what makes the invite attempt below be refused.
        data(api(0, "api/user/loginOut", away.getString("token")));
        placeDevice(0, 0);
        final MainActivity a = startMain(me);
        click(a, R.id.left_tool_bar);
        final ListView list = (ListView) a.findViewById(R.id.find_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // host is 0.01° away and away 0.02°, so with nearest first, row 0 is host and row
                // 1 is away.
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        // an offline user can't be invited
        UserHomeFragment home = openRow(a, list, 1);
        waitForHome(home, "away");
        homeClick(home, R.id.user_chat_iv);
        assertEquals("对方现在没上线，不能邀请私聊", ShadowToast.getTextOfLatestToast());
        homeClick(home, R.id.back_iv);
        // The back button pops the home page, leaving an empty back stack.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // the profile
        home = openRow(a, list, 0);
        waitForHome(home, "host");
        assertEquals("hello", homeText(home, R.id.signature_tv));
        assertEquals("通话费率：10积分/1分钟", homeText(home, R.id.user_call_rate_tv));
        assertEquals("<陪伴你的时间：0分钟>", homeText(home, R.id.accompany_time_tv));
        assertEquals("<收到鲜花数：0>", homeText(home, R.id.flower_get_count_tv));
        // follow, unfollow
        homeClick(home, R.id.user_following_iv);
        waitForToast("关注成功");
        assertEquals(1, follows(me));
        homeClick(home, R.id.user_following_iv);
        waitForToast("取消关注成功");
        assertEquals(0, follows(me));
        // flowers: none picked, then a rose
        homeClick(home, R.id.send_flower_iv);
        // The flower tap opens a dialog, read here as the latest one shown.
        final Dialog sheet = ShadowDialog.getLatestDialog();
        final GridView grid = (GridView) sheet.findViewById(R.id.grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the grid shows its three choices and the balance text reads 200.
                return grid.getAdapter() != null && grid.getChildCount() == 3
                        && "200".equals(((TextView) sheet.findViewById(R.id.fish_gold_tv)).getText().toString());
            }
        });
        sheet.findViewById(R.id.send_tv).performClick();
        assertEquals("没有有选择鲜花，不能送出", ShadowToast.getTextOfLatestToast());
        // The first grid item is the one sent; the host's received count becomes 1 and a push
        // notice lands in the host's stub queue.
        grid.getChildAt(0).performClick();
        sheet.findViewById(R.id.send_tv).performClick();
        waitForToast("赠送成功");
        assertEquals(1, data(api(0, "api/circle/userCenter", me.getString("token"), "uid", host.getString("uid"))).getInt("flower_get"));
        JSONObject notice = api(1, "stub/push/poll", null, "alias", host.getString("netease_id")).getJSONArray("data").getJSONObject(0);
        assertEquals("visitor送给你1朵玫瑰", notice.getString("message"));
        // while chatting a dialog explains; otherwise the invite starts
        Settings.setBoolean("is_room_chating", true);
        homeClick(home, R.id.user_chat_iv);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertTrue(((TextView) explain.findViewById(android.R.id.message)).getText().toString().startsWith("您当前正在聊天中"));
        explain.dismiss();
        // With the flag set, dismissing the dialog must leave no activity started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        Settings.setBoolean("is_room_chating", false);
        homeClick(home, R.id.user_chat_iv);
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), invite.getComponent().getClassName());
        // The invite carries the host's uid as the chat partner.
        assertEquals(host.getString("uid"), invite.getStringExtra("chat_person_tuid"));
    }

    /** Swipes the row left and taps the button its menu shows. */
    private static void swipeAndTap(ListView list, int position, String button) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Drags from x 300 to x 20 through the row's vertical middle, a horizontal swipe on that
        // row alone.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 300, y, 20, y);
        // The swipe menu is the row's second child, and its first child is the button checked and
        // tapped.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        TextView tap = (TextView) menu.getChildAt(0);
        assertEquals(button, tap.getText().toString());
        // The button's left edge, in row coordinates, must be inside the row width, meaning the
        // swipe actually moved it on screen.
        assertTrue(tap.getLeft() + menu.getLeft() < row.getWidth());
        tap.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRows(final ListView list, final String... nicknames) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list must be visible and its adapter and laid-out rows must both match the
                // count. With no names given, this waits for an empty, visible list.
                if (list.getVisibility() != View.VISIBLE || list.getAdapter().getCount() != nicknames.length
                        || list.getChildCount() != nicknames.length) return false;
                for (int i = 0; i < nicknames.length; i++) {
                    if (!nicknames[i].equals(rowText(list, i, R.id.user_name_tv))) return false;
                }
                return true;
            }
        });
    }

    @Test
    public void followPageSearchUnfollowRefreshOpen() throws Exception {
        final JSONObject me = registerUser(newPhone(), "secret1", "fan");
        JSONObject alpha = registerUser(newPhone(), "secret1", "alpha");
        JSONObject beta = registerUser(newPhone(), "secret1", "beta");
        // Both follows are made on the server before the app starts, so the follow page loads them
        // on first show.
        data(api(0, "api/circle/addFriends", me.getString("token"), "uid", alpha.getString("uid")));
        data(api(0, "api/circle/addFriends", me.getString("token"), "uid", beta.getString("uid")));
        // beta has a picture and a last visit, alpha neither
        String picture = System.getProperty("seekfish.server") + "files/beta.png";
        api(0, "api/user/infoEdit", beta.getString("token"), "avatar", picture);
        // Only beta reports a position, which gives beta a last-visit time and leaves alpha's
        // empty.
        data(api(0, "api/heater/connect", beta.getString("token"), "latitude", lat + "", "longitude", lng + ""));
        final MainActivity a = startMain(me);
        click(a, R.id.right_tool_bar);
        final ListView list = (ListView) a.findViewById(R.id.contact_list_view);
        waitForRows(list, "beta", "alpha");
        // The row loads the avatar with a query suffix added to the stored URL.
        assertEquals(picture + "?imageView2/0/w/400", imageUri(list.getChildAt(0).findViewById(R.id.user_avatar_iv)));
        assertEquals("刚刚", rowText(list, 0, R.id.last_time_tv));
        // search: no match, clear, a match
        type(a, R.id.search_et, "gamma");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.search_fail).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("没有找到相关用户", ((TextView) a.findViewById(R.id.search_fail)).getText().toString());
        click(a, R.id.cancel_tv);
        waitForRows(list, "beta", "alpha");
        assertTrue(a.findViewById(R.id.contact_add_rlt).getVisibility() == View.VISIBLE);
        // a search cleared before its answer is back leaves the full list
        type(a, R.id.search_et, "alp");
        // Waits, at most 10 s, until the main looper has queued work after the typing, then clears
        // the search with its answer still pending.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) Thread.sleep(5);
        click(a, R.id.cancel_tv);
        waitForRows(list, "beta", "alpha");
        type(a, R.id.search_et, "alp");
        waitForRows(list, "alpha");
        // alpha's row (beta's before) shows neither beta's picture nor beta's last visit
        assertEquals(null, imageUri(list.getChildAt(0).findViewById(R.id.user_avatar_iv)));
        assertEquals("", rowText(list, 0, R.id.last_time_tv));
        // unfollow the row found
        swipeAndTap(list, 0, "取消关注");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Unfollowing goes through a confirm dialog, accepted with its positive button.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("取消关注成功");
        JSONArray left = api(0, "api/circle/friends", me.getString("token"), "pagesize", "100").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(beta.getLong("uid"), left.getJSONObject(0).getLong("uid"));
        // clearing the search lists only who is still followed; pull to refresh, then a row opens the home page
        click(a, R.id.cancel_tv);
        waitForRows(list, "beta");
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForToast("刷新成功");
        waitForRows(list, "beta");
        UserHomeFragment home = openRow(a, list, 0);
        waitForHome(home, "beta");
        homeClick(home, R.id.back_iv);
        // beta unfollowed on another phone: a refresh leaves no row
        data(api(0, "api/circle/delFriends", me.getString("token"), "uid", beta.getString("uid")));
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForToast("你还未关注任何人");
        waitForRows(list);
    }

    @Test
    public void newPeopleFollowedShowOnTheFollowPage() throws Exception {
        final JSONObject me = registerUser(newPhone(), "secret1", "newcomer");
        JSONObject newest = registerUser(newPhone(), "secret1", "newest");
        final MainActivity a = startMain(me);
        click(a, R.id.right_tool_bar);
        final ListView follows = (ListView) a.findViewById(R.id.contact_list_view);
        // Opens the new-people page above the follow page. back_rlt later pops it, emptying the
        // back stack.
        click(a, R.id.contact_add_rlt);
        final ListView strangers = (ListView) a.findViewById(R.id.stranger_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // newest was registered after me, so it is expected as the first stranger row.
                return strangers.getChildCount() > 0 && "newest".equals(rowText(strangers, 0, R.id.user_name_tv));
            }
        });
        swipeAndTap(strangers, 0, "关注");
        waitForToast("关注成功");
        assertEquals(newest.getLong("uid"), api(0, "api/circle/friends", me.getString("token"), "pagesize", "100")
                .getJSONArray("data").getJSONObject(0).getLong("uid"));
        // the row stays: following again is refused
        swipeAndTap(strangers, 0, "关注");
        waitForToast("已经关注过了");
        click(a, R.id.back_rlt);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        waitForRows(follows, "newest");
    }
}
