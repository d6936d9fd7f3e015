package zalviren.com.seekfish;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import zalviren.com.seekfish.chat.ChatManager;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs that start on the login screen. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void phoneLogin() throws Exception {
        String phone = newPhone();
        final JSONObject user = registerUser(phone, "secret1", "phoneLogin");
        final JSONObject sender = registerUser(newPhone(), "secret1", "sender");
        LoginActivity login = launch(LoginActivity.class).get();
        final TextView error = (TextView) login.findViewById(R.id.error_tv);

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
        Intent next = waitForStart(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getLong("uid"), UserHelper.getCurrentUserFromSP().getUid());
        assertEquals(UserHelper.getCurrentUserFromSP().getToken(), NetWorkManager.token);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return user.getString("netease_id").equals(Settings.getString(ChatManager.NETEASE_CHAT_ACCOUNT, ""));
            }
        });
        // the push alias: a flower sent from another user's home page arrives as a notice
        api(0, "Api/Chatroom/sendFlower", sender.getString("token"), "tuid", user.getString("uid"),
                "channel_type", "4", "channel_type_id", "0", "flower_id", "1", "number", "1");
        waitForToast("sender送给你1朵玫瑰");
    }
}
