/*
 * Drives the personal page and the screens it leads to under Robolectric, against the server that
 * registerUser and api reach. Each test registers fresh users and seeds their profile, money or
 * experience through server calls. It then starts the login and main activities with startHall and
 * moves between fragments with open, which clicks a view on one page and looks up the next page by
 * class. Activities built by start are recorded in started so that destroyAll can tear them down
 * after each test. The network helper swaps the server-address system property to simulate being
 * offline, and destroyAll restores it. Assertions read views, toasts, dialogs and the server's own
 * answers, and the waiting helpers poll until asynchronous loads land.
 */
package zalviren.com.seekfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandIn;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.fragment.HallFragment;
import zalviren.com.seekfish.view.login.LoginActivity;
import zalviren.com.seekfish.view.login.fragment.FindPasswordFragment;
import zalviren.com.seekfish.view.login.fragment.SetNewPasswordFragment;
import zalviren.com.seekfish.view.my.WechatPayActivity;
import zalviren.com.seekfish.view.my.fragment.CheckPhoneNumFragment;
import zalviren.com.seekfish.view.my.fragment.EarnIntegralFragment;
import zalviren.com.seekfish.view.my.fragment.EditCallRateFragment;
import zalviren.com.seekfish.view.my.fragment.EditPersonDataFragment;
import zalviren.com.seekfish.view.my.fragment.FishWalletFragment;
import zalviren.com.seekfish.view.my.fragment.GetFishCoinFragment;
import zalviren.com.seekfish.view.my.fragment.InfoSettingFragment;
import zalviren.com.seekfish.view.my.fragment.MoneyRateListFragment;
import zalviren.com.seekfish.view.my.fragment.PersonalMainFragment;
import zalviren.com.seekfish.view.my.fragment.PersonalSignFragment;
import zalviren.com.seekfish.view.my.fragment.RechargeFishCoinFragment;
import zalviren.com.seekfish.view.my.fragment.SettingFragment;
import zalviren.com.seekfish.witget.WebActivity;
import zalviren.com.seekfish.witget.photoPick.ImageShowActivity;
import zalviren.com.seekfish.witget.photoPick.PhotoEditorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal page and what it leads to, from the hall page's avatar. */
public class PersonalTest extends AppTestBase {

    /** The activities a test started, destroyed after it (their EventBus registrations go with them). */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The server's address while the phone is off the network (null while on). */
    private String server;

    /**
     * Restores the network first, so the next test sees the saved server address even when this
     * one failed while offline. Then each recorded activity is closed through close, which skips
     * those already destroyed.
     */
    @After
    public void destroyAll() {
        network(true);
        for (ActivityController<?> c : started) close(c.get());
    }

    /** Takes the phone off the network (the server's address refuses connections) or back on. */
    private void network(boolean on) {
        // Only the first switch off saves the real address. Calling off twice keeps the saved
        // value rather than overwriting it with the refusing one, and on puts it back from that
        // saved copy.
        if (!on && server == null) {
            server = System.getProperty("seekfish.server");
            System.setProperty("seekfish.server", "http://127.0.0.1:1/");
        } else if (on && server != null) {
            System.setProperty("seekfish.server", server);
            server = null;
        }
    }

    /**
     * Finds the controller that built a and drives it through pause, stop and destroy, in
     * lifecycle order. Activities not started through start, or already destroyed, are left alone.
     * Mid-test it ends one logged-in session before another user starts the app.
     */
    private void close(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a && !a.isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * The test sets no signature, rate or gender. The 'hello' signature, 10 points per minute and
     * the male icon asserted below must therefore be what the server gives a new user, while the
     * avatar and flower count come from the seeding calls.
     */
    @Test
    public void personalPage() throws Exception {
        JSONObject me = registerUser(newPhone(), "secret1", "小鱼");
        String avatar = uploadAvatar(me.getString("token"));
        // Stores the uploaded URL as the profile avatar, so the image viewer must later receive
        // exactly that string.
        api(0, "api/user/infoEdit", me.getString("token"), "avatar", avatar);
        JSONObject other = registerUser(newPhone(), "secret1", "送花人");
        // The second user sends number 3, which is the count the flower row must show.
        api(0, "api/chatroom/sendFlower", other.getString("token"), "tuid", me.getString("uid"), "flower_id", "1", "number", "3");

        MainActivity main = startHall(me);
        Fragment page = open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        // Waits on the name because the page fills from a network load. The other fields are read
        // right after, on the assumption that they arrive in the same response.
        waitForText(page, R.id.user_fish_number_tv, "小鱼");
        assertEquals("当前的通话费率：10积分/分钟", text(page, R.id.cell_money_rate_tv));
        assertEquals("hello", text(page, R.id.signature_tv));
        assertEquals("收到的鲜花：3", text(page, R.id.flower_tv));
        assertEquals(R.mipmap.other_person_main_man, shadowOf(((ImageView) page.getView()
                .findViewById(R.id.gender_iv)).getDrawable()).getCreatedFromResId());

        // the avatar: the photo, saved to the phone ("没有检测到存储卡" without storage)
        page.getView().findViewById(R.id.user_avatar_iv).performClick();
        // Under Robolectric the tap only records an intent, so the viewer activity is built by
        // hand from it with start.
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(avatar, show.getStringExtra(ImageShowActivity.KEY_DEFAULT_IMAGE_URL));
        final ImageShowActivity photo = start(ImageShowActivity.class, show);
        // The viewer loads the photo asynchronously. Saving before the first page has a drawable
        // would leave nothing to save.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return firstPage(photo).getDrawable() != null;
            }
        });
        // Removed storage must stop the save with a toast before any file is written, otherwise
        // the count of one file below would fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        saveFromMenu(photo);
        waitForToast("没有检测到存储卡");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveFromMenu(photo);
        waitForToast("保存成功（图库>zingchat）");
        File dir = new File(Environment.getExternalStorageDirectory(), "zingchat/zingchat");
        // Exactly one file proves that the refused save wrote nothing and that the mounted save
        // wrote one non-empty image.
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].length() > 0);

        // help
        page.getView().findViewById(R.id.fish_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        WebActivity web = start(WebActivity.class, help);
        assertEquals("http://h5.sample-app.example/Public/book.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Walks the edit page through its guards: offline load, unchanged save, blank nickname and the
     * discard prompt. It then edits birthday and signature and sets the avatar twice. Finally it
     * checks that one save updates the personal page, the hall page and the server.
     */
    @Test
    public void editProfile() throws Exception {
        JSONObject me = registerUser(newPhone(), "secret1", "旧名");
        MainActivity main = startHall(me);
        Fragment personal = open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        // without network the page says so, and back closes it; with nothing changed back closes it at once
        network(false);
        Fragment edit = open(main, PersonalMainFragment.class, R.id.edit_data, EditPersonDataFragment.class);
        waitForToast("网络异常");
        network(true);
        // Two rounds. The first closes the page opened offline, the second a page freshly loaded
        // online. Each reopen waits for the server's name before going on, so the fields below are
        // filled.
        for (int time = 0; time < 2; time++) {
            click(edit, R.id.back_rlt);
            assertEquals(null, page(main, EditPersonDataFragment.class));
            edit = open(main, PersonalMainFragment.class, R.id.edit_data, EditPersonDataFragment.class);
            waitForText(edit, R.id.user_name_tv, "旧名");
        }
        assertEquals("1995-05-05", text(edit, R.id.user_birthday_tv));
        assertEquals("hello", text(edit, R.id.user_sign_tv));
        click(edit, R.id.save_data);
        waitForToast("未修改内容");
        // A single space must count as an empty nickname, so blank input is rejected rather than
        // saved.
        type(edit, R.id.user_name_tv, " ");
        click(edit, R.id.save_data);
        waitForToast("昵称不能为空");

        type(edit, R.id.user_name_tv, "新名");
        // only the nickname changed: back asks before dropping it
        click(edit, R.id.back_rlt);
        // The positive button of the discard prompt keeps the edit open: afterwards the same
        // fragment instance is still the one found.
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定放弃编辑的内容吗？", shadowOf(discard).getTitle().toString());
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(page(main, EditPersonDataFragment.class) == edit);
        click(edit, R.id.user_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 2, 4);
        clickButton(picker.getWindow().getDecorView(), "确定");
        assertEquals("1990-03-04", text(edit, R.id.user_birthday_tv));
        // Saving on the signature page must write straight back into the edit page's field. The
        // server is only checked after the edit page's own save.
        Fragment sign = open(main, EditPersonDataFragment.class, R.id.user_sign, PersonalSignFragment.class);
        type(sign, R.id.create_sign_context, "新签名");
        click(sign, R.id.create_sign_save_btn);
        assertEquals("新签名", text(edit, R.id.user_sign_tv));

        // the avatar: from the album, then from the camera; each cropped and uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] urls = new String[2];
        // Pass 0 answers the album intent with a file URI in the result data. Pass 1 writes the
        // JPEG to the path the camera intent named in EXTRA_OUTPUT and returns no data, as a
        // camera does.
        for (int i = 0; i < 2; i++) {
            // Cleared so the success toast of the first pass cannot satisfy the wait in the
            // second.
            ShadowToast.reset();
            click(edit, R.id.user_avatar_iv);
            clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), i == 0 ? "从相册上传" : "拍照");
            Intent pick = shadowOf(main).getNextStartedActivity();
            File photo = new File(main.getCacheDir(), "photo" + i + ".jpg");
            writeJpeg(i == 0 ? photo : new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, i == 0 ? new Intent().setData(Uri.fromFile(photo)) : null);
            // The app answers the picked photo by starting the crop screen. Its OK result is read
            // from the built editor and handed back to main by hand.
            Intent crop = shadowOf(main).getNextStartedActivity();
            PhotoEditorActivity editor = start(PhotoEditorActivity.class, crop);
            editor.findViewById(R.id.ok).performClick();
            shadowOf(main).receiveResult(crop, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            waitForToast("头像设置成功，点击保存上传");
            // The URI the avatar view was last given. The two passes must produce different ones.
            urls[i] = imageUriOf(edit, R.id.user_avatar_iv);
        }
        // The second URI must already point at the server's avatar files before the profile is
        // saved.
        assertTrue(urls[1], urls[1].startsWith(StandIn.url("files/avatar/")));
        assertTrue(!urls[0].equals(urls[1]));

        // One save must update nickname, signature and avatar on the personal page and the hall
        // page alike.
        click(edit, R.id.save_data);
        waitForToast("修改成功");
        waitForText(personal, R.id.user_fish_number_tv, "新名");
        assertEquals("新签名", text(personal, R.id.signature_tv));
        assertEquals("新名", text(page(main, HallFragment.class), R.id.fish_user_name));
        assertEquals(urls[1], imageUriOf(page(main, HallFragment.class), R.id.user_avatar_iv));
        assertEquals(urls[1], imageUriOf(personal, R.id.user_avatar_iv));
        // Reads the profile back from the server, then fetches the avatar URL. A 200 response
        // shows the stored file can be served.
        JSONObject info = data(api(0, "api/user/getUserInfo", me.getString("token")));
        assertEquals("1990-03-04", info.getString("birthday"));
        assertEquals(urls[1], info.getString("avatar"));
        assertEquals(200, ((HttpURLConnection) new URL(info.getString("avatar")).openConnection()).getResponseCode());
    }

    /**
     * A level 1 user sees the level table but cannot set a rate. A level 10 user gets a picker of
     * 10 to 100 points, and the chosen rate is saved on the server.
     */
    @Test
    public void callRate() throws Exception {
        // a new user (level 1): the rate, the level table, and no custom rate
        MainActivity main = startHall(registerUser(newPhone(), "secret1", "新手"));
        open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        // without network the page says so, and a tap on the fee row does nothing
        network(false);
        Fragment rate = open(main, PersonalMainFragment.class, R.id.cell_money_rate, EditCallRateFragment.class);
        waitForToast("网络异常");
        // Tapped while still offline, so the row is clicked with no rate data loaded.
        click(rate, R.id.phone_money_rate);
        network(true);
        // Back, then reopen, so the page loads again with the network on.
        click(rate, R.id.back_rlt);
        rate = open(main, PersonalMainFragment.class, R.id.cell_money_rate, EditCallRateFragment.class);
        waitForText(rate, R.id.fish_level_tv, "当前等级：1级");
        assertEquals("通话费率：10积分/分钟", text(rate, R.id.fish_rate_cost));
        click(rate, R.id.phone_money_rate);
        waitForToast("等级10级及以上才可以自定义通话费率");
        // Cleared so the second refusal, from the save button, must produce a fresh toast.
        ShadowToast.reset();
        click(rate, R.id.save_data_tv);
        waitForToast("等级10级及以上才可以自定义通话费率");
        Fragment table = open(main, EditCallRateFragment.class, R.id.level_money_rate, MoneyRateListFragment.class);
        final ListView list = (ListView) table.getView().findViewById(R.id.money_rate_list);
        // The table fills from the server. Twelve rows hold levels 1 to 12 in order, so index 0 is
        // level 1 and index 9 is level 10.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 12;
            }
        });
        assertEquals("1级 10积分/分钟", row(list, 0));
        assertEquals("10级 10~100积分/分钟", row(list, 9));
        // Ends the first user's main activity before the second user logs in.
        close(main);

        // a user who reached level 10 by calls others paid for: each time the picker offers only
        // level 10's 10..100 (not levels 11 and 12 too), and a picked rate is saved
        JSONObject star = registerUser(newPhone(), "secret1", "红人");
        // Only 4500 experience is given. The page must then show level 10 with a 50 point rate,
        // and the picker range must stop at level 10's 100.
        earnByCalls(star, 4500);
        main = startHall(star);
        open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        rate = open(main, PersonalMainFragment.class, R.id.cell_money_rate, EditCallRateFragment.class);
        waitForText(rate, R.id.fish_level_tv, "当前等级：10级");
        assertEquals("通话费率：50积分/分钟", text(rate, R.id.fish_rate_cost));
        for (int time = 0; time < 2; time++) {
            // The previous dialog is remembered, so the wait ends only on a newly shown picker and
            // not on an older one.
            final Dialog before = ShadowDialog.getLatestDialog();
            click(rate, R.id.phone_money_rate);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof OptionsPickerView;
                }
            });
            View pickerView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            NumberPicker wheel = (NumberPicker) find(pickerView, NumberPicker.class);
            // 91 entries means one per point from 10 through 100 inclusive. Index 56 is therefore
            // 10 + 56 = 66 points.
            assertEquals(91, wheel.getDisplayedValues().length);
            assertEquals("10积分", wheel.getDisplayedValues()[0]);
            assertEquals("100积分", wheel.getDisplayedValues()[90]);
            wheel.setValue(56);
            clickButton(pickerView, "确定");
            assertEquals("66积分", text(rate, R.id.phone_money_rate_tv));
        }
        click(rate, R.id.save_data_tv);
        waitForToast("修改成功");
        // The server must store the picked 66 as the voice fee.
        assertEquals(66, data(api(0, "api/user/voiceInfo", star.getString("token"))).getInt("voice_fee"));
    }

    /**
     * After giveCoins of 2800 the wallet shows 2900 coins, 100 points and a total of 3000. The
     * remaining 100 coins and the 100 points are on the account before any gift, as these sums
     * require.
     */
    @Test
    public void wallet() throws Exception {
        JSONObject me = registerUser(newPhone(), "secret1", "钱包");
        String token = me.getString("token");
        giveCoins(me, 2800);
        MainActivity main = startHall(me);
        open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        Fragment wallet = open(main, PersonalMainFragment.class, R.id.fish_wallet, FishWalletFragment.class);
        waitForText(wallet, R.id.fish_total_money_tv, "总资产：3000");
        assertEquals("100", text(wallet, R.id.integral_size));
        assertEquals("2900", text(wallet, R.id.fish_coin_size));

        // recharge: the balance; WeChat pay answers unpaid and credits nothing; Alipay is the signed web page
        Fragment recharge = open(main, FishWalletFragment.class, R.id.recharge_fish_coins, RechargeFishCoinFragment.class);
        // The recharge page shows 3000, the wallet's total, not the 2900 coins alone.
        waitForText(recharge, R.id.now_fish_coin_tv, "3000");
        click(recharge, R.id.wechat_rechatge);
        // The pay button only records an intent, so the pay activity is built from it by hand.
        Activity pay = start(WechatPayActivity.class, shadowOf(main).getNextStartedActivity());
        clickButton(pay.getWindow().getDecorView(), "支付");
        waitForToast("支付未完成");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // A cancelled result must leave the server's coin balance at 2900.
        assertEquals(2900, data(api(0, "api/user/wallet", token)).getInt("ymoney"));
        click(recharge, R.id.alipay_rechatge);
        assertSignedPage(main, "https://h5.sample-app.example/User/recharge.html", token);
        click(recharge, R.id.back_iv);

        // withdraw: 2900 coins are not enough; 3000 open the withdraw page
        click(wallet, R.id.get_fish_coins);
        // 2900 coins are under the 3000 threshold. One more gift of 100 makes exactly 3000, which
        // the withdraw page must accept.
        waitForToast("抱歉,您的鱼币不满3000,不能提现");
        giveCoins(me, 100);
        click(wallet, R.id.back_rlt);
        // Reopened so the wallet reloads the new balance from the server.
        wallet = open(main, PersonalMainFragment.class, R.id.fish_wallet, FishWalletFragment.class);
        waitForText(wallet, R.id.fish_coin_size, "3000");
        Fragment withdraw = open(main, FishWalletFragment.class, R.id.get_fish_coins, GetFishCoinFragment.class);
        waitForText(withdraw, R.id.total_money, "￥31");
        click(withdraw, R.id.wechat_rechatge);
        assertSignedPage(main, "https://h5.sample-app.example/User/withdraw.html", token);
        click(withdraw, R.id.back_iv);

        click(wallet, R.id.income_list);
        // The income list link is signed the same way as the recharge and withdraw pages.
        assertSignedPage(main, "http://h5.app.example/User/account.html", token);
    }

    /**
     * Only checks that the points page opens visible and that back removes it.
     */
    @Test
    public void earnPoints() throws Exception {
        MainActivity main = startHall(registerUser(newPhone(), "secret1", "积分"));
        open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        Fragment earn = open(main, PersonalMainFragment.class, R.id.fish_integral, EarnIntegralFragment.class);
        assertTrue(earn.isVisible());
        click(earn, R.id.back_rlt);
        assertEquals(null, page(main, EarnIntegralFragment.class));
    }

    /**
     * Walks the settings sub-pages in turn: message toggle, phone change by SMS code, cache
     * clearing, feedback and password reset. The password reset is checked on the server by
     * logging in with the old and the new password.
     */
    @Test
    public void settings() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "设置");
        MainActivity main = startHall(me);
        open(main, HallFragment.class, R.id.user_avatar_iv, PersonalMainFragment.class);
        Fragment settings = open(main, PersonalMainFragment.class, R.id.fish_setting, SettingFragment.class);

        // message switch
        Fragment info = open(main, SettingFragment.class, R.id.info_setting_rlt, InfoSettingFragment.class);
        click(info, R.id.setting_toggle_btn);
        waitForToast("开启");
        click(info, R.id.setting_toggle_btn);
        waitForToast("关闭");
        click(info, R.id.back_rlt);

        // change phone number: a wrong code is refused, the code sent to the new number passes
        Fragment check = open(main, SettingFragment.class, R.id.phone_setting_rlt, CheckPhoneNumFragment.class);
        // A second fresh number. smsCode reads the code the server issued for it after the
        // request.
        String newPhone = newPhone();
        type(check, R.id.input_phone_et, newPhone);
        click(check, R.id.get_verify_code_tv);
        waitForToast("验证码申请发送成功，请注意查收");
        // The wrong code is whichever of the two six-digit strings differs from the real one, so
        // it can never match by chance.
        type(check, R.id.input_verify_code_et, "000000".equals(smsCode(newPhone)) ? "111111" : "000000");
        click(check, R.id.next_btn);
        waitForText(check, R.id.error_tv, "验证码不正确");
        type(check, R.id.input_verify_code_et, smsCode(newPhone));
        click(check, R.id.next_btn);
        waitForToast("手机号码验证成功");
        // Successful verification must close the check page.
        assertEquals(null, page(main, CheckPhoneNumFragment.class));

        // clear cache
        FileOutputStream cached = new FileOutputStream(new File(main.getCacheDir(), "cached"));
        // 3072 bytes is 3.0 K at 1024 bytes per K. The title pattern allows 3.00 to 3.09 K, so a
        // few other small cache files do not break it.
        cached.write(new byte[3072]);
        cached.close();
        click(settings, R.id.cache_setting_rlt);
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(clear).getTitle().toString();
        assertTrue(title, title.matches("确定清除缓存吗？\n大小：3\\.0\\dK"));
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("清除成功");
        // Clearing must empty the cache directory entirely, the written file included.
        assertEquals(0, main.getCacheDir().listFiles().length);

        // feedback: an empty one is refused, then stored
        Fragment feedback = open(main, SettingFragment.class, R.id.opinion_setting_rlt, PersonalSignFragment.class);
        assertEquals("意见反馈", text(feedback, R.id.top_title_tv));
        click(feedback, R.id.create_sign_save_btn);
        waitForToast("反馈内容不能为空");
        // Opened again from settings before typing the real feedback.
        feedback = open(main, SettingFragment.class, R.id.opinion_setting_rlt, PersonalSignFragment.class);
        type(feedback, R.id.create_sign_context, "希望增加夜间模式");
        click(feedback, R.id.create_sign_save_btn);
        waitForToast("反馈成功");
        // After a successful send, settings is the visible page again.
        assertTrue(page(main, SettingFragment.class).isVisible());

        // change password: a wrong code is refused; with the code sent by SMS the new password logs in
        Fragment find = open(main, SettingFragment.class, R.id.password_setting_rlt, FindPasswordFragment.class);
        type(find, R.id.input_phone_et, phone);
        click(find, R.id.forget_password_get_verify_code_tv);
        waitForToast("验证码申请发送成功，请注意查收");
        String code = smsCode(phone);
        type(find, R.id.input_verify_code_et, "000000".equals(code) ? "111111" : "000000");
        // The code status reacts while typing, before next is tapped, and the tap then shows the
        // refusal text.
        waitForText(find, R.id.check_code_status, "错误");
        click(find, R.id.next_btn);
        assertEquals("验证码不正确，请重新获取", text(find, R.id.error_tv));
        type(find, R.id.input_verify_code_et, code);
        // With the right code the status view must become visible. The test waits for that before
        // tapping next.
        final View status = find.getView().findViewById(R.id.check_code_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        Fragment set = open(main, FindPasswordFragment.class, R.id.next_btn, SetNewPasswordFragment.class);
        type(set, R.id.input_password_et, "newpass2");
        click(set, R.id.next_btn);
        waitForToast("密码找回成功，重新登录");
        assertTrue(page(main, SettingFragment.class).isVisible());
        // The old password must now fail with code 40014, and the new one must log in through
        // data.
        assertEquals(40014, api(1, "api/account/login", null, "mobile", phone, "password", "secret1").getInt("code"));
        data(api(1, "api/account/login", null, "mobile", phone, "password", "newpass2"));
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume to visible. Recording the
        // controller lets destroyAll tear it down.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Logged in as user (its profile as the server has it), the app started: the hall page. */
    private MainActivity startHall(JSONObject user) throws Exception {
        // The saved user is the server's current profile plus the token, so the app starts logged
        // in without the login form.
        JSONObject info = data(api(0, "api/user/getUserInfo", user.getString("token")));
        info.put("token", user.getString("token"));
        UserHelper.saveCurrentUserToSP(GsonUtils.deSerializedFromJson(info.toString(), UserBean.class));
        Settings.setString(UserHelper.KEY_USER_TOKEN, user.getString("token"));
        // LoginActivity is built with no intent and must start the next page on its own. Main is
        // built from that recorded intent.
        Activity login = start(LoginActivity.class, null);
        return start(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Clicks id on the page `from` and returns the page that opens. */
    private static Fragment open(Activity a, Class<? extends Fragment> from, int id, Class<? extends Fragment> to) {
        // page idles the main looper, so the fragment transaction started by the click has run
        // before the lookup.
        click(page(a, from), id);
        return page(a, to);
    }

    private static Fragment page(Activity a, Class<? extends Fragment> type) {
        // Pending main-thread work, fragment transactions included, runs before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up by a tag equal to the class's simple name first. Otherwise the last fragment of
        // that class in the manager's list wins. Null, when neither finds one, is how tests prove
        // a page closed.
        Fragment f = ((MainActivity) a).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        if (f == null) {
            for (Fragment g : ((MainActivity) a).getSupportFragmentManager().getFragments()) {
                // There is no break, so a later match replaces an earlier one.
                if (type.isInstance(g)) f = g;
            }
        }
        return f;
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idles after the click so handlers' posted work and transactions finish before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText does not idle the looper. Work the field posts waits until the next click or wait
     * runs it.
     */
    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Polls through waitFor until the view's text equals text exactly, reading the view again on
     * each try.
     */
    private static void waitForText(final Fragment page, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(page, id));
            }
        });
    }

    /**
     * Relies on the viewer's layout: the content root's first child holds the pager, and the
     * pager's first child is the first page's ImageView. Any other layout makes these casts fail.
     */
    private static ImageView firstPage(ImageShowActivity photo) {
        ViewGroup root = (ViewGroup) photo.findViewById(android.R.id.content);
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        return (ImageView) pager.getChildAt(0);
    }

    private static void saveFromMenu(ImageShowActivity photo) {
        // A long press on the photo opens the menu dialog, and the save entry is then clicked by
        // its label.
        firstPage(photo).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickButton(menu.getWindow().getDecorView(), "保存到手机");
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text; a Button matches
     * since it extends TextView. Clicks the first one found, idles the looper and returns true.
     * Returns false with nothing clicked.
     */
    private static boolean clickButton(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickButton(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search, returning the first view that is an instance of type, v itself included,
     * or null when none is.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** What a Fresco view was last given to show (its controller names the request). */
    private static String imageUriOf(Fragment page, int id) throws Exception {
        // Reads private fields by reflection: the controller's data source supplier, then the
        // request that supplier holds. If either field name is absent, getDeclaredField throws
        // NoSuchFieldException.
        Object controller = ((SimpleDraweeView) page.getView().findViewById(id)).getController();
        java.lang.reflect.Field f = controller.getClass().getDeclaredField("mDataSourceSupplier");
        f.setAccessible(true);
        Object supplier = f.get(controller);
        f = supplier.getClass().getDeclaredField("val$imageRequest");
        f.setAccessible(true);
        return ((com.facebook.imagepipeline.request.ImageRequest) f.get(supplier)).getSourceUri().toString();
    }

    private static byte[] jpeg() {
        // A 40 by 40 solid red bitmap compressed at quality 90, giving a small but valid JPEG byte
        // array.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void writeJpeg(File f) throws Exception {
        // mkdirs creates the parent folders, which the camera's output path may not yet have.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg());
        out.close();
    }

    /** The next started page is WebActivity loading page?token=..&timestamp=..&sign=.., signed as the server checks. */
    private void assertSignedPage(Activity from, String page, String token) {
        // Rebuilds the expected sign from token and the URL's own timestamp with the app's
        // NetWorkManager helpers. A match shows the page was signed with exactly these two values.
        WebActivity web = start(WebActivity.class, shadowOf(from).getNextStartedActivity());
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // clearQuery strips the parameters so the base page is compared exactly.
        assertEquals(page, url.buildUpon().clearQuery().build().toString());
        assertEquals(token, url.getQueryParameter("token"));
        Map<String, String> signed = new HashMap<>();
        signed.put("token", token);
        signed.put("timestamp", url.getQueryParameter("timestamp"));
        assertEquals(NetWorkManager.getSign(NetWorkManager.getSignature(signed, 0)), url.getQueryParameter("sign"));
    }

    /** Fish coins given to user by new users (each can give 200), as rewards. */
    private static void giveCoins(JSONObject user, int coins) throws Exception {
        // Each pass registers a new giver, who sends min(200, coins) and must get code 1. For
        // example, 2800 takes 14 givers and 4500 takes 23, the last giving 100.
        for (; coins > 0; coins -= 200) {
            String giver = registerUser(newPhone(), "secret1", null).getString("token");
            assertEquals(1, api(0, "Api/Chatroom/sendReward", giver, "tuid", user.getString("uid"),
                    "number", "" + Math.min(200, coins)).getInt("code"));
        }
        // Reads off the pushes queued for user, as earnByCalls does for invites, before the app
        // starts.
        api(1, "stub/push/poll", null, "alias", user.getString("netease_id"));
    }

    private static String row(ListView list, int i) {
        // Builds row i straight from the adapter with no recycled view, and joins its level and
        // fee texts with one space.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.rate_level_tv)).getText() + " " + ((TextView) v.findViewById(R.id.rate_fee_tv)).getText();
    }

    /**
     * Experience the way the server gives it: private calls to callee that another user pays for, one
     * minute each at callee's rate (1 experience per coin). The payer is funded with fish coins that new
     * users give (giveCoins); the invites these calls pushed to callee are read off before the app starts.
     */
    private static void earnByCalls(JSONObject callee, int exp) throws Exception {
        JSONObject payer = registerUser(newPhone(), "secret1", null);
        String token = payer.getString("token");
        // Funds the payer with exp coins, matching one experience per coin spent.
        giveCoins(payer, exp);
        // Loops until the bills add up to at least exp, so the total can pass exp by up to one
        // bill.
        for (int earned = 0; earned < exp; ) {
            // Each round matches a type 3 room towards callee, callee joins it, and the payer
            // leaving produces the bill. Points and coins consumed both count.
            JSONObject room = data(api(0, "Api/Chatroom/match", token, "type", "3", "tuid", callee.getString("uid")));
            data(api(0, "Api/Chatroom/goinRoom", callee.getString("token"), "roomid", room.getJSONObject("room").getString("id")));
            JSONObject bill = data(api(0, "Api/Chatroom/outRoom", token));
            earned += bill.getInt("consume_point") + bill.getInt("consume_ymoney");
        }
        api(1, "stub/push/poll", null, "alias", callee.getString("netease_id"));
    }

    /** A picture uploaded the way the app does it: a Qiniu token, then the bytes; returns its URL. */
    private static String uploadAvatar(String token) throws Exception {
        // The token call returns filename, token and domain. The bytes are posted with filename as
        // key, and the picture's URL is domain followed by filename.
        JSONObject q = data(api(0, "Api/Qiniu/getToken", token));
        StandIn.postBytes("stub/qiniu/upload?key=" + q.getString("filename") + "&token=" + q.getString("token"), jpeg());
        return q.getString("domain") + q.getString("filename");
    }
}
