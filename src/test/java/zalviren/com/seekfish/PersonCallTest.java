/*
 * Drives the one-to-one fate match call through Robolectric against a test server, with a second
 * registered user acting as the far side through as and nim calls. fateMatch starts the match from
 * the hall. paired makes the other user take the waiting room, optionally after giving away most
 * of its coins, and join its channel. callOff waits for the summary page with a given message. The
 * first test walks the coin check, the recharge dialog, follow, report and award; the second ends
 * calls four ways and swaps in a TestScheduler, so that a heartbeat after hang-up can be ruled out
 * by moving virtual time.
 */
package zalviren.com.seekfish;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.hall.fragment.PersonCallOffFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-to-one "缘分匹配" call and its ends. */
public class PersonCallTest extends ChatTestBase {

    @Test
    public void fateMatchChatReportAwardFollowAndRecharge() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "我");
        JSONObject other = registerUser(newPhone(), "secret1", "有缘人");
        // Giving 195 to other first leaves this user short, so the first match is refused with
        // 鱼币不足 and its screen finishes.
        as(me, "Api/Chatroom/sendReward", "tuid", other.getString("uid"), "number", "195");
        MainActivity main = loginToHall(phone, "secret1").get();
        ChatActivity poor = fateMatch(main);
        waitForToast("鱼币不足,请充值");
        assertTrue(poor.isFinishing());

        // Now I have coins, and the one who joins me can pay for two minutes of my rate (10).
        as(other, "Api/Chatroom/sendReward", "tuid", me.getString("uid"), "number", "370");
        // With the 370 from other, this match can start.
        ChatActivity chat = fateMatch(main);
        View v = paired(chat, other, -1);
        assertEquals("有缘人", text(v, R.id.username_tv));
        assertEquals("通话费率: 10积分/分钟", text(v, R.id.user_rate_tv));
        // A dialog with call_yes_btn shows during the call; yes opens RechargeFishCoinFragment,
        // which is popped and the dialog dismissed before the test goes on.
        waitClock(() -> ShadowDialog.getLatestDialog().findViewById(R.id.call_yes_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_yes_btn).performClick();
        waitFor(() -> page(chat, "RechargeFishCoinFragment") != null);
        chat.getSupportFragmentManager().popBackStackImmediate();
        ShadowDialog.getLatestDialog().dismiss();

        click(chat, R.id.follow_iv);
        waitForToast("关注成功");
        assertEquals(R.mipmap.room_chat_no_follow, imageRes(v, R.id.follow_iv));

        click(chat, R.id.report_tv);
        Dialog report = ShadowDialog.getLatestDialog();
        Spinner types = (Spinner) report.findViewById(R.id.spinner_view);
        // The type list fills in later, so five types are awaited and the third is chosen;
        // waitClock runs once more so the selection settles before OK.
        waitClock(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        types.setSelection(2);
        waitClock(() -> true);
        report.findViewById(R.id.ok_btn).performClick();
        waitForToast("已成功举报,谢谢您的支持");
        // Again: OK before this dialog's list has loaded sends nothing (no type was chosen in it).
        chat.findViewById(R.id.report_tv).performClick();
        // OK is pressed at once, then the test waits for both the list and at least 500 ms, giving
        // a send time to close the dialog; it must still be showing.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ok_btn).performClick();
        Spinner list = (Spinner) again.findViewById(R.id.spinner_view);
        long until = System.currentTimeMillis() + 500;
        waitClock(() -> list.getAdapter() != null && System.currentTimeMillis() > until);
        assertTrue(again.isShowing());
        again.findViewById(R.id.cancel_btn).performClick();

        click(chat, R.id.person_award_iv);
        JSONObject wallet = data(api(0, "api/user/wallet", NetWorkManager.token));
        // coins is point plus ymoney, the balance the award page must show; for example, point 300
        // and ymoney 70 give [鱼币余额：370], and one over gives the toast 你的鱼币余额不够371.
        int coins = wallet.getInt("point") + wallet.getInt("ymoney");
        Fragment award = chat.getSupportFragmentManager().findFragmentByTag("InputAwardCountFragment");
        waitFor(() -> ("[鱼币余额：" + coins + "]").equals(text(award.getView(), R.id.fish_gold_tv)));
        EditText count = (EditText) award.getView().findViewById(R.id.select_award_count_tv);
        count.setText(coins + 1 + "");
        award.getView().findViewById(R.id.send_tv).performClick();
        waitForToast("你的鱼币余额不够" + (coins + 1));
        // A count of 5 succeeds, and the award page is removed.
        count.setText("5");
        award.getView().findViewById(R.id.send_tv).performClick();
        waitForToast("鱼币赠送成功");
        assertTrue(!award.isAdded() || award.isRemoving());
        leave(other);
    }

    @Test
    public void callEndsShowTheSummary() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "我");
        JSONObject other = registerUser(newPhone(), "secret1", "有缘人");
        MainActivity main = loginToHall(phone, "secret1").get();

        // I hang up.
        ChatActivity chat = fateMatch(main);
        // After this user hangs up, the summary starts with 通话结束 and a duration whose last digit
        // the prefix leaves open, and shows 10 coins and 10 experience.
        paired(chat, other, -1);
        click(chat, R.id.call_off_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_off_btn).performClick();
        View off = callOff(chat, "通话结束 时长：00:0");
        assertEquals("< 你获得鱼币：10 >", text(off, R.id.female_get_gold_tv));
        assertEquals("你获得经验：10", text(off, R.id.female_get_experience_tv));
        off.findViewById(R.id.back_iv).performClick();
        // Idling the main looper lets the back tap finish the chat and start MainActivity before
        // either is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // The other side leaves.
        chat = fateMatch(main);
        paired(chat, other, -1);
        long room = currentRoom();
        // Other leaves both the channel and the server room, so the summary must read 对方挂断.
        nim("leave", other, room + "");
        as(other, "Api/Chatroom/outRoom");
        off = callOff(chat, "对方挂断 时长：00:0");
        assertEquals("< 你获得鱼币：10 >", text(off, R.id.female_get_gold_tv));
        off.findViewById(R.id.back_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // I take the other's waiting room before the other is in its channel: my entry and the other's
        // arrival both start the heartbeat; once I hang up, no heartbeat is sent (a minute later).
        TestScheduler clock = new TestScheduler();
        // From here, work on the computation scheduler runs only when clock is advanced, so timers
        // on it stand still until the advance below.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        long waiting = as(other, "Api/Chatroom/match", "type", "2").getJSONObject("room").getLong("id");
        nim("create", other, waiting + "");
        chat = fateMatch(main);
        waitFor(() -> flag("is_yunxin_chating"));
        nim("join", other, waiting + "");
        // Three real seconds give both heartbeat starts time to happen before the hang-up.
        long until = System.currentTimeMillis() + 3000;
        waitClock(() -> System.currentTimeMillis() > until);
        click(chat, R.id.call_off_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_off_btn).performClick();
        off = callOff(chat, "通话结束");
        // One virtual minute passes and one real second is given; no new dialog may then be
        // showing.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Passing null removes the scheduler hook before the next call.
        RxJavaHooks.setOnComputationScheduler(null);
        off.findViewById(R.id.back_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The payer's coins run out: the first heartbeat fails with 40432.
        chat = fateMatch(main);
        // keep 5 leaves other only 5 coins, so the summary reads 鱼币不足,自动挂断 and shows 5 coins
        // earned.
        paired(chat, other, 5);
        off = callOff(chat, "鱼币不足,自动挂断 时长：00:0");
        assertEquals("< 你获得鱼币：5 >", text(off, R.id.female_get_gold_tv));
        leave(other);
    }

    /** The summary page shown over the chat, once its message starts with prefix. */
    static View callOff(ChatActivity chat, String prefix) {
        // waitClock covers both the page being added and its message taking the expected prefix;
        // the page is then looked up again and returned.
        waitClock(() -> page(chat, "PersonCallOffFragment") != null
                && text(page(chat, "PersonCallOffFragment"), R.id.call_message_tv).startsWith(prefix));
        return page(chat, "PersonCallOffFragment");
    }

    /** Clicks "缘分匹配" on the hall page, confirms, and opens the chat screen it starts. */
    static ChatActivity fateMatch(MainActivity main) {
        // Clicks alipay_rechatge and confirms its AlertDialog, then idles the main looper so that
        // the ChatActivity start has happened before next reads it.
        hall(main).findViewById(R.id.alipay_rechatge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(main, ChatActivity.class);
    }

    /**
     * Other takes my waiting fate room (and pays; with keep >= 0 it first gives away all but keep coins) and
     * joins its channel; returns the chat's view once it shows.
     */
    static View paired(ChatActivity chat, JSONObject other, int keep) throws Exception {
        waitFor(() -> flag("is_yunxin_chating"));
        // Once this user's channel is up, other's type 2 match must land in currentRoom.
        long room = currentRoom();
        assertEquals(room, as(other, "Api/Chatroom/match", "type", "2").getJSONObject("room").getLong("id"));
        // With keep >= 0, other gives this user all of its point plus ymoney but keep: point 100
        // and ymoney 50 with keep 5 send 145, and -1 skips the step.
        if (keep >= 0) {
            JSONObject wallet = as(other, "api/user/wallet");
            as(other, "Api/Chatroom/sendReward", "tuid", UserHelper.getCurrentUid() + "",
                    "number", wallet.getInt("point") + wallet.getInt("ymoney") - keep + "");
        }
        nim("join", other, room + "");
        // Other joins the channel last, and the chat layout must then become visible.
        waitClock(() -> chat.findViewById(R.id.chating_layout_rlt).getVisibility() == View.VISIBLE);
        return chat.findViewById(R.id.chating_layout_rlt);
    }
}
