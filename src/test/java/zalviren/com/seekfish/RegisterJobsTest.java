package zalviren.com.seekfish;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.view.login.LoginActivity;
import zalviren.com.seekfish.view.login.RegisterUserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering by phone, the profile wizard after it, and finding a lost password. */
public class RegisterJobsTest extends AppTestBase {

    @Test
    public void registerByPhone() throws Exception {
        String taken = newPhone();
        registerUser(taken, "secret1", null);
        final String phone = newPhone();
        LoginActivity login = launch(LoginActivity.class).get();
        click(login, R.id.register_account);

        type(login, R.id.input_phone_et, taken);
        click(login, R.id.forget_password_get_verify_code_tv);
        waitForToast("该手机号码已注册");

        type(login, R.id.input_phone_et, phone);
        click(login, R.id.forget_password_get_verify_code_tv);
        waitForToast("验证码申请发送成功，请注意查收");
        TextView getCode = (TextView) login.findViewById(R.id.forget_password_get_verify_code_tv);
        assertFalse(getCode.isEnabled());
        assertEquals("30秒后重新发送", getCode.getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api(1, "stub/sms", null, "mobile", phone).getInt("code") == 1;
            }
        });
        String code = smsCode(phone);

        type(login, R.id.input_verify_code_et, wrong(code));
        final TextView status = (TextView) login.findViewById(R.id.check_code_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("错误", status.getText().toString());
        type(login, R.id.input_verify_code_et, code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(login, R.id.input_password_et, "secret2");
        click(login, R.id.register_btn);
        Intent next = waitForStart(login);
        assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserHelper.isLogin());
    }

    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }
}
