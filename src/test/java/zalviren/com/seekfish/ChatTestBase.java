package zalviren.com.seekfish;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.fragment.HallFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the chat tests share: the hall page, the screens the app starts, the room, and leaving it. */
public abstract class ChatTestBase extends AppTestBase {

    /** The sound players the app made in this test (the ring). */
    static final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Screens of earlier tests (a device's die with their process) stay subscribed to the JVM's one EventBus
     * and NIM client: each test starts with a bus of its own and no call listeners.
     */
    @Before
    @After
    public void freshStatics() throws Exception {
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
        f = AVChatManager.class.getDeclaredField("observers");
        f.setAccessible(true);
        ((List<?>) f.get(AVChatManager.getInstance())).clear();
        MainApp.backGroundChatServiceISRun = false;
    }

    /** The device plays the bundled ring (a second of sound). */
    @Before
    public void deviceSound() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static boolean ringing() {
        return !players.isEmpty() && players.get(players.size() - 1).isPlaying();
    }

    static long currentRoom() throws Exception {
        return data(api(0, "Api/Chatroom/getCurrRoom", NetWorkManager.token)).getJSONObject("room").getLong("id");
    }

    /** Clicks "随机匹配" on the hall page and opens the chat screen it starts, in its room. */
    static ChatActivity enterGroupRoom(MainActivity main) {
        hall(main).findViewById(R.id.wechat_rechatge).performClick();
        return inRoom(next(main, ChatActivity.class));
    }

    static ChatActivity inRoom(ChatActivity chat) {
        waitFor(() -> chat.findViewById(R.id.room_chating_rlt).getVisibility() == View.VISIBLE);
        return chat;
    }

    /** The activity that this one started (as Android starts it). */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        reap();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).create().start();
        // A chat's gift counter gets its animation while hidden (GONE): a device plays none before a gift,
        // Robolectric plays it anyway, so it is taken off before the screen runs.
        View counter = c.get().findViewById(R.id.flower_count_tv);
        if (counter != null) counter.clearAnimation();
        started.add(c.postCreate(null).resume().visible());
        return c.get();
    }

    static final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroys the chat screens that have finished, as Android does (their pages stop listening then). */
    static void reap() {
        for (ActivityController<?> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                started.remove(c);
            }
        }
    }

    static List<String> slotNames(View v) {
        ViewGroup names = (ViewGroup) v.findViewById(R.id.room_username_rlt);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < names.getChildCount(); i++) list.add(((TextView) names.getChildAt(i)).getText().toString());
        return list;
    }

    static int imageRes(View v, int id) {
        return shadowOf(((android.widget.ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Ends the test's call: my channel and room, and the other users' rooms; closes the chat screens. */
    static void leave(JSONObject... others) throws Exception {
        CallController.INSTANCE.outSessionMultiRoom();
        api(0, "Api/Chatroom/outRoom", NetWorkManager.token);
        for (JSONObject o : others) api(0, "Api/Chatroom/outRoom", o.getString("token"));
        waitFor(() -> !flag("is_yunxin_chating"));
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Runs the app's main-thread tasks one by one until the flag is set (nothing else runs in between). */
    static void stepUntil(String key) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; !flag(key) && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(2); else looper.runOneTask();
        }
    }

    static void back(android.app.Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Waits until the activity has finished and started the next one. */
    static void finishedInto(android.app.Activity a) {
        waitFor(() -> a.isFinishing() && shadowOf(a).peekNextStartedActivity() != null);
    }

    /** A call to the server as that user (another phone). */
    static JSONObject as(JSONObject user, String path, String... keyValues) throws Exception {
        return data(api(0, path, user.getString("token"), keyValues));
    }

    /** That user's NIM client (another phone) in a channel: join, create or leave. */
    static void nim(String op, JSONObject user, Object channel) throws Exception {
        data(api(1, "stub/nim/" + op, null, "accid", user.getString("netease_id"), "channel", channel + ""));
    }

    /** The push of that type (its extras) that the server sent to that user's phone. */
    static JSONObject pushTo(JSONObject user, int type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            JSONArray pushes = api(1, "stub/push/poll", null, "alias", user.getString("netease_id")).getJSONArray("data");
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject extras = new JSONObject(pushes.getJSONObject(i).getString("extras"));
                if (extras.getInt("type") == type) found[0] = extras;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean flag(String key) {
        return Settings.getBoolean(key, false);
    }

    static View page(android.support.v4.app.FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    static String serverUrl() {
        return System.getProperty("seekfish.server");
    }

    static View hall(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HallFragment) return f.getView();
        }
        throw new AssertionError("no hall page");
    }

    /** waitFor that also lets the app's clock run (its delayed posts and animations), 100 ms a turn. */
    static void waitClock(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
