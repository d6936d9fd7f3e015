/*
 * Drives the login screen through Robolectric against a test server, covering form validation and
 * phone login, third-party login, logout, being logged in elsewhere, sharing from the user
 * agreement link, and the crash path. Most tests start a LoginActivity with launch, act on it with
 * click and type, and follow the Intent it starts through waitForStart. loginByForm packs that
 * sequence into a MainActivity that is already set up. Login state is checked through UserHelper,
 * the saved Settings and NetWorkManager.token, and server state through api calls made with a
 * saved token.
 */
package zalviren.com.seekfish;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import zalviren.com.seekfish.chat.ChatManager;
import zalviren.com.seekfish.exception.CrashReportDialogActivity;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs that start on the login screen. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void phoneLogin() throws Exception {
        String phone = newPhone();
        // sender is a second account, used only at the end to send a flower that must reach this
        // user as a toast.
        final JSONObject user = registerUser(phone, "secret1", "phoneLogin");
        final JSONObject sender = registerUser(newPhone(), "secret1", "sender");
        LoginActivity login = launch(LoginActivity.class).get();
        final TextView error = (TextView) login.findViewById(R.id.error_tv);

        // Validation runs in order: an empty phone, then a seven-digit phone that fails the format
        // check, then a well-formed phone with a wrong password, which needs the server and so is
        // awaited.
        click(login, R.id.email_sign_in_button);
        assertEquals("请输入手机号", error.getText().toString());
        type(login, R.id.phone, "1234567");
        click(login, R.id.email_sign_in_button);
        assertEquals("手机号格式不正确", error.getText().toString());
        type(login, R.id.phone, phone);
        type(login, R.id.password, "wrong1");
        click(login, R.id.email_sign_in_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "登录失败".equals(error.getText().toString());
            }
        });

        type(login, R.id.password, "secret1");
        click(login, R.id.email_sign_in_button);
        // A correct password starts MainActivity and stores the user: the saved uid matches the
        // registered one, and the saved token is the one NetWorkManager sends.
        Intent next = waitForStart(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getLong("uid"), UserHelper.getCurrentUserFromSP().getUid());
        assertEquals(UserHelper.getCurrentUserFromSP().getToken(), NetWorkManager.token);
        // The NetEase chat account is saved after the start, so the test waits until it equals the
        // netease_id returned at registration.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return user.getString("netease_id").equals(Settings.getString(ChatManager.NETEASE_CHAT_ACCOUNT, ""));
            }
        });
        // the push alias: a flower sent from another user's home page arrives as a notice
        api(0, "Api/Chatroom/sendFlower", sender.getString("token"), "tuid", user.getString("uid"),
                "channel_type", "4", "channel_type_id", "0", "flower_id", "1", "number", "1");
        // The flower is sent through api with sender's token, outside the app, so the toast can
        // only arrive by push.
        waitForToast("sender送给你1朵玫瑰");
    }

    @Test
    public void thirdPartyLogin() {
        // buttons and names are parallel arrays: round i taps buttons[i] and expects a nickname
        // that starts with names[i].
        int[] buttons = {R.id.qq_login_iv, R.id.wechat_login_iv, R.id.sina_login_iv};
        String[] names = {"QQ用户", "Wechat用户", "SinaWeibo用户"};
        long qqUid = 0;
        // Each round uses a fresh LoginActivity, and the QQ round also records its uid for the
        // last check.
        for (int i = 0; i < 3; i++) {
            LoginActivity login = launch(LoginActivity.class).get();
            click(login, buttons[i]);
            assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
            assertEquals("授权登录成功", ShadowToast.getTextOfLatestToast());
            assertTrue(UserHelper.getCurrentUserFromSP().getNickname().startsWith(names[i]));
            if (i == 0) qqUid = UserHelper.getCurrentUid();
            Settings.setString(UserHelper.KEY_USER_TOKEN, "");
        }
        // the known QQ account, still authorised on this device: one tap logs in again
        LoginActivity login = launch(LoginActivity.class).get();
        click(login, R.id.qq_login_iv);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // The repeated QQ tap must bring back the same uid, not a new account.
        assertEquals(qqUid, UserHelper.getCurrentUid());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "logout");
        ActivityController<MainActivity> main = loginByForm(phone, "secret1");
        String token = NetWorkManager.token;
        // The settings path is setting_iv, then fish_setting, then exit_rlt, which opens the
        // confirm dialog.
        click(main.get(), R.id.setting_iv);
        click(main.get(), R.id.fish_setting);
        click(main.get(), R.id.exit_rlt);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // NEGATIVE leaves the user logged in; only POSITIVE logs out.
        assertTrue(UserHelper.isLogin());
        click(main.get(), R.id.exit_rlt);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout starts LoginActivity and finishes MainActivity, and the old token must then get
        // code 40000 from getUserInfo.
        assertEquals(LoginActivity.class.getName(), waitForStart(main.get()).getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        main.destroy();
        assertFalse(UserHelper.isLogin());
        assertEquals(40000, api(0, "api/user/getUserInfo", token).getInt("code"));

        // the app started again asks for login; after logging in, a kept session opens MainActivity directly
        LoginActivity again = launch(LoginActivity.class).get();
        // Without a session, the new LoginActivity stays open for the form.
        assertFalse(again.isFinishing());
        // Logs in again and destroys that MainActivity at once, which leaves a saved session
        // behind.
        loginByForm(phone, "secret1").destroy();
        LoginActivity kept = launch(LoginActivity.class).get();
        // With that session, the LoginActivity finishes itself and starts MainActivity directly.
        assertTrue(kept.isFinishing());
        assertEquals(MainActivity.class.getName(), waitForStart(kept).getComponent().getClassName());
    }

    @Test
    public void loggedInElsewhere() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "elsewhere");
        JSONObject friend = registerUser(newPhone(), "secret1", "friend");
        // The friend gives the follow list one entry, which the wait below uses as its sign that
        // the page has loaded.
        data(api(0, "api/circle/addFriends", me.getString("token"), "uid", friend.getString("uid")));
        ActivityController<MainActivity> main = loginByForm(phone, "secret1");
        // the follow page has loaded (else its answer could come after the login elsewhere, with its own toast)
        ListView follows = (ListView) main.get().findViewById(R.id.contact_list_view);
        waitFor(() -> follows.getAdapter().getCount() == 1);
        // Logs the same account in again through api/account/login outside the app; the next tap
        // in the app must then land on LoginActivity with the 别处使用 toast and a cleared login.
        data(api(1, "api/account/login", null, "mobile", phone, "password", "secret1"));
        click(main.get(), R.id.setting_iv);
        assertEquals(LoginActivity.class.getName(), waitForStart(main.get()).getComponent().getClassName());
        assertEquals("你的账号在别处使用，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserHelper.isLogin());
        main.destroy();
    }

    @Test
    public void userAgreementOpensSharing() {
        LoginActivity login = launch(LoginActivity.class).get();
        for (int i = 0; i < 4; i++) {
            // The toast record is reset each round, so a 分享成功 left from the previous platform
            // cannot satisfy this round's wait.
            ShadowToast.reset();
            click(login, R.id.read_user_agreement_tv);
            ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The dialog lists four platforms and each index from 0 to 3 is chosen once;
            // performItemClick gets no view, only the position and id.
            assertEquals(4, platforms.getCount());
            platforms.performItemClick(null, i, i);
            waitForToast("分享成功");
        }
    }

    @Test
    public void crashLeavesTheRoomAndShowsTheReport() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "crash");
        ActivityController<MainActivity> main = loginByForm(phone, "secret1");
        final String token = NetWorkManager.token;
        // wechat_rechatge starts a ChatActivity, which is built from the started Intent and waited
        // on until both the yunxin and room flags are set.
        click(main.get(), R.id.wechat_rechatge);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, waitForStart(main.get())).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Settings.getBoolean("is_yunxin_chating", false) && Settings.getBoolean("is_room_chating", false);
            }
        });
        // The room id is read while still in the room, because it names the channel that is
        // checked after the crash.
        final String channel = data(api(0, "Api/Chatroom/getCurrRoom", token)).getJSONObject("room").getString("id");

        // An uncaught exception is thrown on a separate thread, and join waits until that thread
        // has died before the checks run.
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        crashing.start();
        crashing.join();
        // After the crash, getCurrRoom must stop answering code 1 and the channel's members query
        // must answer 404.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api(0, "Api/Chatroom/getCurrRoom", token).getInt("code") != 1
                        && api(1, "stub/nim/members", null, "channel", channel).getInt("code") == 404;
            }
        });
        // The report Intent is started from the Application, not from an activity; the report must
        // show the exception class and a trace that contains boom.
        Intent report = waitForStart(main.get().getApplication());
        CrashReportDialogActivity dialog = Robolectric.buildActivity(CrashReportDialogActivity.class, report).setup().get();
        assertEquals("UnknownException for java.lang.IllegalStateException",
                ((TextView) dialog.findViewById(R.id.crash_msg_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.crash_trace_tv)).getText().toString().contains("boom"));
        assertTrue(main.get().isFinishing() && chat.get().isFinishing());
        chat.destroy();
        main.destroy();
    }

    /** Logs in through the login form and opens the MainActivity it starts. */
    private static ActivityController<MainActivity> loginByForm(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class).get();
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        // setup runs the new MainActivity through create, start and resume, so callers get a
        // screen that is ready to use.
        return Robolectric.buildActivity(MainActivity.class, waitForStart(login)).setup();
    }
}
