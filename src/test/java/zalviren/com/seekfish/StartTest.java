/*
 * Robolectric tests of what the launcher LoginActivity does at start. With nothing stored, it
 * stays open with the phone, password and sign-in views. With a saved user and token, it finishes
 * at once and starts MainActivity.
 */
package zalviren.com.seekfish;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainApp, then the launcher LoginActivity. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutLoginTheLauncherShowsTheLoginForm() {
        LoginActivity login = launch(LoginActivity.class).get();
        assertNotNull(login.findViewById(R.id.phone));
        assertNotNull(login.findViewById(R.id.password));
        assertNotNull(login.findViewById(R.id.email_sign_in_button));
        // The activity must stay open when no login is stored.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aStoredLoginGoesStraightToTheHallPage() throws Exception {
        // Saving the registered user and its token mirrors a previous login, which the launcher
        // reads at start.
        JSONObject user = registerUser(newPhone(), "secret1", "start");
        UserHelper.saveCurrentUserToSP(GsonUtils.deSerializedFromJson(user.toString(), UserBean.class));
        zalviren.com.seekfish.util.Settings.setString(UserHelper.KEY_USER_TOKEN, user.getString("token"));

        LoginActivity login = launch(LoginActivity.class).get();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // The hall pager has three pages and opens on the middle one, index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
