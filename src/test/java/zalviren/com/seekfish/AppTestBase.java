package zalviren.com.seekfish;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import standin.StandIn;
import standin.server.StandInServer;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.LoginActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the app's tests: one stand-in server for the whole run (started in-process on a free port,
 * the settings pointed at it), waiting by idling the main looper while polling, and a second client that
 * plays another user through the server's own API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static int phones = 0;

    @Before
    public void startServer() {
        synchronized (AppTestBase.class) {
            if (System.getProperty("seekfish.server") == null) {
                System.setProperty("seekfish.server", StandInServer.start(0).baseUrl());
            }
        }
    }

    /** A phone number no other test has used in this run. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000L);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last SMS code the server sent to this phone (the phone's inbox). */
    protected static String smsCode(String mobile) throws Exception {
        return data(api(1, "stub/sms", null, "mobile", mobile)).getString("code");
    }

    /** Another user's client: a plain signed call to the server, as the app's NetWorkManager makes it. */
    protected static JSONObject api(int type, String path, String token, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        if (type == 0) {
            params.put("token", token);
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("sign", NetWorkManager.getSign(NetWorkManager.getSignature(params, 0)));
        }
        return new JSONObject(StandIn.post(path, params));
    }

    protected static JSONObject data(JSONObject body) throws Exception {
        if (body.getInt("code") != 1) throw new AssertionError(body.toString());
        return body.getJSONObject("data");
    }

    /** Registers a phone account through the server's API (as another device would) and logs it in. */
    protected static JSONObject registerUser(String mobile, String password, String nickname) throws Exception {
        api(1, "api/public/sendcode", null, "mobile", mobile, "type", "1");
        api(1, "api/public/checkcode", null, "mobile", mobile, "code", smsCode(mobile), "type", "1");
        data(api(1, "api/account/register", null, "mobile", mobile, "password", password));
        JSONObject user = data(api(1, "api/account/login", null, "mobile", mobile, "password", password));
        if (nickname != null) {
            api(0, "api/user/infoEdit", user.getString("token"), "nickname", nickname, "sex", "1",
                    "birthday", "1995-05-05", "signature", "hello");
        }
        return user;
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent waitForStart(final ContextWrapper activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** A new process opens the app's settings afresh (the static file of the last test is stale). */
    @Before
    public void freshSettings() {
        Settings.initialize(RuntimeEnvironment.getApplication());
    }

    /** Logs the phone account in through the login form, as a user does, and opens the MainActivity it starts. */
    protected static ActivityController<MainActivity> loginToHall(String mobile, String password) {
        ActivityController<LoginActivity> loginC = launch(LoginActivity.class);
        LoginActivity login = loginC.get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        final ShadowActivity shadow = shadowOf(login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null && Settings.getString(UserHelper.KEY_USER_NETEASE_ID, "")
                        .equals(NIMClient.getService(AuthService.class).getAccount());
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadow.getNextStartedActivity()).setup();
        loginC.pause().stop().destroy();
        return main;
    }

    /** The address a SimpleDraweeView was told to show (Fresco keeps it in its controller's image request). */
    protected static String imageUri(View view) {
        try {
            Object controller = ((com.facebook.drawee.view.SimpleDraweeView) view).getController();
            java.lang.reflect.Field f = com.facebook.drawee.backends.pipeline.PipelineDraweeController.class
                    .getDeclaredField("mDataSourceSupplier");
            f.setAccessible(true);
            Object supplier = f.get(controller);
            for (java.lang.reflect.Field g : supplier.getClass().getDeclaredFields()) {
                g.setAccessible(true);
                if (g.get(supplier) instanceof com.facebook.imagepipeline.request.ImageRequest) {
                    return ((com.facebook.imagepipeline.request.ImageRequest) g.get(supplier)).getSourceUri().toString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
