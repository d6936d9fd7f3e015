/*
 * Robolectric tests that drive the sign-up screens against the app's server. There are three
 * flows: registering a new phone number on LoginActivity, the three-page profile wizard in
 * RegisterUserInfoActivity (including an avatar passed through PhotoEditorActivity), and resetting
 * a lost password through two login fragments. Each test gets a fresh number from newPhone and
 * registers it with registerUser where an account must already exist. Each test then checks the
 * server's view through api and data, and waits on asynchronous results with waitFor, waitForToast
 * and waitForStart. The private helpers find a fragment's view, find a wizard page's view, and
 * make a code that fails the check.
 */
package zalviren.com.seekfish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.controller.LoginController;
import zalviren.com.seekfish.witget.photoPick.PhotoEditorActivity;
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
        // An account is registered first, so that asking for a code with this number can be
        // checked for the already-registered toast.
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
        // After a successful code request the button is disabled and shows a 30-second countdown.
        assertFalse(getCode.isEnabled());
        assertEquals("30秒后重新发送", getCode.getText().toString());
        // Polls the server until it reports an SMS for this number (code 1), so that smsCode has a
        // code to read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api(1, "stub/sms", null, "mobile", phone).getInt("code") == 1;
            }
        });
        String code = smsCode(phone);

        // A code that differs only in its first digit makes the status view show the failed-check
        // text.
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
        assertEquals("正确", status.getText().toString());
        // Advancing the main looper's clock by 30 seconds runs the countdown out, so the button
        // shows the resend text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(login, R.id.input_password_et, "secret2");
        // the code was checked for another number than the one now typed
        type(login, R.id.input_phone_et, newPhone());
        // The mismatch is reported in the tip view on the form, not as a toast, and no screen is
        // started.
        click(login, R.id.register_btn);
        final TextView error = (TextView) login.findViewById(R.id.forget_password_wrong_tip);
        assertEquals("验证码不正确，请重新获取", error.getText().toString());
        type(login, R.id.input_phone_et, phone);
        click(login, R.id.register_btn);
        // With the checked number restored, registering starts the profile wizard and leaves the
        // user logged in.
        Intent next = waitForStart(login);
        assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserHelper.isLogin());
        // a second tap: the server refuses the number it has just registered, and the screen says so
        click(login, R.id.register_btn);
        waitFor(() -> "该手机号码已注册".equals(error.getText().toString()));
    }

    @Test
    public void profileWizardAfterRegistering() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", null);
        // the state registering leaves: logged in with loginType 0, which opens the wizard
        LoginActivity login = launch(LoginActivity.class).get();
        Map<String, String> args = new HashMap<>();
        args.put("mobile", phone);
        args.put("password", "secret1");
        // The listener is left empty because the test follows the started activity, not the
        // callback.
        LoginController.INSTANCE.login(login, 0, args, new LoginController.LoginListener() {
            public void onLoginOk(UserBean userBean) {
            }

            public void onLoginFail(int code, String str) {
            }
        });
        // The wizard is built from the intent the login started, so it receives the same extras.
        ActivityController<RegisterUserInfoActivity> started = Robolectric.buildActivity(RegisterUserInfoActivity.class,
                waitForStart(login)).setup();
        final RegisterUserInfoActivity wizard = started.get();
        final ViewPager pager = (ViewPager) wizard.findViewById(R.id.viewpager);

        View page = page(pager, 0);
        // Each step is refused with a toast until the page's required field is filled: first the
        // nickname, then the gender.
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.nickName_et)).setText("新鱼");
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("请选择你的性别", ShadowToast.getTextOfLatestToast());
        // the optional avatar: a picture from the album, through the photo editor, uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (shadowOf(wizard).getNextStartedActivityForResult() != null) ;
        page.findViewById(R.id.user_avater_iv).performClick();
        // The dialog's view with id 1 is the choice that leads to the album pick read on a later
        // line.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        File picture = new File(wizard.getCacheDir(), "album.png");
        // Writes a real 64×48 landscape PNG, so the picked URI resolves and a later rotation can
        // be measured.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent pick = shadowOf(wizard).getNextStartedActivityForResult().intent;
        // Returning the picture to the wizard makes it start the photo editor for a result.
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent edit = shadowOf(wizard).getNextStartedActivityForResult().intent;
        ActivityController<PhotoEditorActivity> editing = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup();
        PhotoEditorActivity editor = editing.get();
        // a turn made before the screen goes off and on again is kept
        click(editor, R.id.rotateBtn);
        // After one rotation the 64×48 image becomes 48×64. Width being less than height after
        // this pause/stop/restart cycle shows the turn survived it.
        editing.pause().stop().restart().start().resume();
        Drawable shown = ((ImageView) editor.findViewById(R.id.cropImageView)).getDrawable();
        assertTrue(shown.getIntrinsicWidth() < shown.getIntrinsicHeight());
        click(editor, R.id.ok);
        // The editor's result goes back to the wizard, which uploads the avatar.
        shadowOf(wizard).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitForToast("头像上传成功");
        while (shadowOf(wizard).getNextStartedActivity() != null) ;
        page.findViewById(R.id.gender_tv).performClick();
        // Choosing female here is what the server later returns as sex 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        page.findViewById(R.id.next_btn).performClick();
        // The page change is awaited rather than asserted, because moving on is not immediate.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });

        page = page(pager, 1);
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.user_birthday_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        // The picker dialog's content holds a box whose child 0 is the DatePicker and whose child
        // 1 is the view that confirms it.
        ViewGroup box = (ViewGroup) root.getChildAt(0);
        ((DatePicker) box.getChildAt(0)).updateDate(1995, 4, 5);
        box.getChildAt(1).performClick();
        assertEquals("1995-05-05", ((TextView) page.findViewById(R.id.user_birthday_tv)).getText().toString());
        page.findViewById(R.id.next_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 2;
            }
        });

        page = page(pager, 2);
        // The last page refuses to finish with an empty signature.
        page.findViewById(R.id.finish_btn).performClick();
        assertEquals("签名不能为空，请输入", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.signtrue_tv)).setText("爱钓鱼");
        page.findViewById(R.id.finish_btn).performClick();
        // Finishing starts MainActivity, which must show the nickname entered on the first page.
        Intent next = waitForStart(wizard);
        assertEquals("资料设置成功，欢迎使用寻鱼", ShadowToast.getTextOfLatestToast());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals("新鱼", ((TextView) main.get().findViewById(R.id.fish_user_name)).getText().toString());
        main.destroy();
        started.destroy();
        // Reads the profile back from the server with the session token, to prove each wizard
        // value was saved. The avatar must lie under the files/ path of the server named by the
        // seekfish.server property.
        JSONObject saved = data(api(0, "api/user/getUserInfo", NetWorkManager.token));
        assertEquals("新鱼", saved.getString("nickname"));
        assertEquals(2, saved.getInt("sex"));
        assertEquals("1995-05-05", saved.getString("birthday"));
        assertEquals("爱钓鱼", saved.getString("signature"));
        assertTrue(saved.getString("avatar").startsWith(System.getProperty("seekfish.server") + "files/"));
    }

    @Test
    public void findPassword() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", null);
        LoginActivity login = launch(LoginActivity.class).get();
        // The lost-password link shows FindPasswordFragment, which is looked up by its tag.
        click(login, R.id.find_password);
        View find = fragment(login, "FindPasswordFragment");
        final TextView status = (TextView) find.findViewById(R.id.check_code_status);
        TextView error = (TextView) find.findViewById(R.id.error_tv);

        ((EditText) find.findViewById(R.id.input_phone_et)).setText(phone);
        find.findViewById(R.id.forget_password_get_verify_code_tv).performClick();
        waitForToast("验证码申请发送成功，请注意查收");
        String code = smsCode(phone);
        ((EditText) find.findViewById(R.id.input_verify_code_et)).setText(wrong(code));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        // With a wrong code, Next writes the error text into error_tv and stays on this fragment.
        find.findViewById(R.id.next_btn).performClick();
        assertEquals("验证码不正确，请重新获取", error.getText().toString());
        ((EditText) find.findViewById(R.id.input_verify_code_et)).setText(code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        // the passed check holds neither for an edited code nor for another number
        ((EditText) find.findViewById(R.id.input_verify_code_et)).setText(code.substring(1));
        // Dropping the first digit of the checked code must show the error again.
        find.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        ((EditText) find.findViewById(R.id.input_verify_code_et)).setText(code);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        ((EditText) find.findViewById(R.id.input_phone_et)).setText(newPhone());
        find.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        ((EditText) find.findViewById(R.id.input_phone_et)).setText(phone);
        find.findViewById(R.id.next_btn).performClick();
        // Idling the main looper lets the fragment transaction run, so SetNewPasswordFragment
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View set = fragment(login, "SetNewPasswordFragment");
        set.findViewById(R.id.back_login_tv).performClick();
        // Going back asks for confirmation; the negative button keeps the user on the reset form.
        MaterialDialog leave = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消重置密码？", leave.getContentView().getText().toString());
        leave.getActionButton(DialogAction.NEGATIVE).performClick();
        ((EditText) set.findViewById(R.id.input_password_et)).setText("newpass1");
        set.findViewById(R.id.next_btn).performClick();
        waitForToast("密码找回成功，重新登录");
        // A successful reset empties the back stack, returning to the plain login form.
        assertEquals(0, login.getSupportFragmentManager().getBackStackEntryCount());

        type(login, R.id.phone, phone);
        type(login, R.id.password, "newpass1");
        // Logging in with the new password must reach MainActivity, which proves the reset took
        // effect on the server.
        click(login, R.id.email_sign_in_button);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    /**
     * findFragmentByTag gives null for a tag not yet added, so calling this before the fragment is
     * shown throws a NullPointerException.
     */
    private static View fragment(LoginActivity login, String tag) {
        return login.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Takes the view of the fragment the pager's adapter returns for position i. The cast fails if
     * that item is not a support Fragment.
     */
    private static View page(ViewPager pager, int i) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /**
     * Changes only the first digit, so the result always differs from code. For example, "123456"
     * becomes "223456" and "482913" becomes "182913". An empty code throws.
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }
}
