package zalviren.com.seekfish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.fragment.HallFragment;
import zalviren.com.seekfish.view.my.fragment.PersonalMainFragment;
import zalviren.com.seekfish.witget.WebActivity;
import zalviren.com.seekfish.witget.photoPick.ImageShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal page and what it leads to, from the hall page's avatar. */
public class PersonalTest extends AppTestBase {

    private final List<Activity> started = new ArrayList<>();

    @After
    public void finishAll() {
        for (Activity a : started) a.finish();
    }

    @Test
    public void personalPage() throws Exception {
        JSONObject me = registerUser(newPhone(), "secret1", "小鱼");
        String avatar = uploadAvatar(me.getString("token"));
        api(0, "api/user/infoEdit", me.getString("token"), "avatar", avatar);
        JSONObject other = registerUser(newPhone(), "secret1", "送花人");
        api(0, "api/chatroom/sendFlower", other.getString("token"), "tuid", me.getString("uid"), "flower_id", "1", "number", "3");

        MainActivity main = startHall(me);
        Fragment page = open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        waitForText(page, R.id.user_fish_number_tv, "小鱼");
        assertEquals("当前的通话费率：10积分/分钟", text(page, R.id.cell_money_rate_tv));
        assertEquals("hello", text(page, R.id.signature_tv));
        assertEquals("收到的鲜花：3", text(page, R.id.flower_tv));
        assertEquals(R.mipmap.other_person_main_man, shadowOf(((android.widget.ImageView) page.getView()
                .findViewById(R.id.gender_iv)).getDrawable()).getCreatedFromResId());

        // the avatar: the photo, saved to the phone ("没有检测到存储卡" without storage)
        page.getView().findViewById(R.id.user_avatar_iv).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(avatar, show.getStringExtra(ImageShowActivity.KEY_DEFAULT_IMAGE_URL));
        final ImageShowActivity photo = keep(Robolectric.buildActivity(ImageShowActivity.class, show).setup().get());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return firstPage(photo).getDrawable() != null;
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        saveFromMenu(photo);
        waitForToast("没有检测到存储卡");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveFromMenu(photo);
        waitForToast("保存成功（图库>zingchat）");
        File dir = new File(Environment.getExternalStorageDirectory(), "zingchat/zingchat");
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].length() > 0);

        // help
        page.getView().findViewById(R.id.fish_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        WebActivity web = keep(Robolectric.buildActivity(WebActivity.class, help).setup().get());
        assertEquals("http://h5.sample-app.example/Public/book.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T keep(T activity) {
        started.add(activity);
        return activity;
    }

    /** Logged in as user (its profile as the server has it), the app started: the hall page. */
    private MainActivity startHall(JSONObject user) throws Exception {
        JSONObject info = data(api(0, "api/user/getUserInfo", user.getString("token")));
        info.put("token", user.getString("token"));
        UserHelper.saveCurrentUserToSP(GsonUtils.deSerializedFromJson(info.toString(), UserBean.class));
        Settings.setString(UserHelper.KEY_USER_TOKEN, user.getString("token"));
        Activity login = launch(zalviren.com.seekfish.view.login.LoginActivity.class).get();
        return keep(Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get());
    }

    /** Clicks id on the page `from` and returns the page that opens. */
    private static Fragment open(Activity a, Class<? extends Fragment> from, int id, Class<? extends Fragment> to) {
        click(page(a, from), id);
        return page(a, to);
    }

    private static Fragment page(Activity a, Class<? extends Fragment> type) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment f = ((MainActivity) a).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        if (f == null) {
            for (Fragment g : ((MainActivity) a).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(g)) f = g;
            }
        }
        return f;
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void waitForText(final Fragment page, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(page, id));
            }
        });
    }

    private static android.widget.ImageView firstPage(ImageShowActivity photo) {
        ViewGroup root = (ViewGroup) photo.findViewById(android.R.id.content);
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        return (android.widget.ImageView) pager.getChildAt(0);
    }

    private static void saveFromMenu(ImageShowActivity photo) {
        firstPage(photo).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickButton(menu.getWindow().getDecorView(), "保存到手机");
    }

    private static boolean clickButton(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickButton(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A picture uploaded the way the app does it: a Qiniu token, then the bytes; returns its URL. */
    private static String uploadAvatar(String token) throws Exception {
        JSONObject q = data(api(0, "Api/Qiniu/getToken", token));
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        StandIn.postBytes("stub/qiniu/upload?key=" + q.getString("filename") + "&token=" + q.getString("token"), out.toByteArray());
        return q.getString("domain") + q.getString("filename");
    }
}
