/*
 * Drives the hall page and the group room through Robolectric against a test server. Each test
 * registers users, logs one of them in to the hall, and acts for the others through as and nim
 * calls while it checks what the screens show. The hall test checks the user's name and avatar,
 * and that two controls open PersonalMainFragment. The room tests enter a group room and let other
 * users join or leave its channel, then watch the slots, the message line, the audio toggles,
 * follows, flowers and a private invite follow along. The last test changes room, hangs up and
 * backs out of a match still under way, then checks through getCurrRoom and the channel member
 * list that nothing is still held.
 */
package zalviren.com.seekfish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;
import zalviren.com.seekfish.view.my.fragment.PersonalMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall page and the group room ("随机匹配"). */
public class GroupRoomTest extends ChatTestBase {

    @Test
    public void hallShowsMeAndOpensMyPage() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "阿鱼");
        // The avatar is set on the server before login, so the hall must show exactly this URL,
        // compared verbatim below.
        String avatar = serverUrl() + "files/flower_1.png";
        as(me, "api/user/infoEdit", "avatar", avatar);
        MainActivity main = loginToHall(phone, "secret1").get();
        View hall = hall(main);
        assertEquals("阿鱼", text(hall, R.id.fish_user_name));
        assertEquals(avatar, imageUri(hall.findViewById(R.id.user_avatar_iv)));

        // The avatar and the settings icon must both lead to the same PersonalMainFragment, so one
        // loop runs the same check for each.
        for (int id : new int[]{R.id.user_avatar_iv, R.id.setting_iv}) {
            hall.findViewById(id).performClick();
            // The wait covers both the page being present and its user_fish_number_tv carrying the
            // nickname.
            waitFor(() -> page(main, "PersonalMainFragment") != null
                    && "阿鱼".equals(text(page(main, "PersonalMainFragment"), R.id.user_fish_number_tv)));
            // Popping back matters: if the first page stayed, the second round's wait would pass
            // at once without the settings click doing anything.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void groupRoomMatchesShowsItsUsersAndFollowsTheChannel() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "我");
        // Another user is matched into a room first but has not opened its NIM channel yet (join 404 -> create).
        JSONObject other = registerUser(newPhone(), "secret1", "先到");
        // Room id of other's type 1 match; the logged-in user's own group match is expected to
        // land in this same room.
        long room = as(other, "Api/Chatroom/match", "type", "1")
                .getJSONObject("room").getLong("id");
        MainActivity main = loginToHall(phone, "secret1").get();
        ChatActivity chat = enterGroupRoom(main);
        View v = chat.findViewById(R.id.root);
        // currentRoom must equal the room other was matched into, so both users share one room.
        assertEquals(room, currentRoom());
        List<String> names = slotNames(v);
        // One slot holds the earlier user and at least one still shows 虚位以待.
        assertTrue(names.contains("先到"));
        assertTrue(names.contains("虚位以待"));
        waitFor(() -> text(v, R.id.room_call_time_tv).startsWith("通话时间 "));

        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is on as the room opens; the horn toggle turns it off and switches the
        // label and icon to headset mode.
        assertTrue(audio.isSpeakerphoneOn());
        click(chat, R.id.horn_model_iv);
        assertEquals("耳机模式", text(v, R.id.horn_model_tv));
        assertEquals(R.mipmap.headset_model, imageRes(v, R.id.horn_model_iv));
        assertFalse(audio.isSpeakerphoneOn());
        // The microphone toggle is pressed twice: first it mutes with its off icon and label, then
        // it returns to 话筒开启 and unmuted.
        click(chat, R.id.microphone_iv);
        assertEquals("话筒静音", text(v, R.id.microphone_tv));
        assertEquals(R.mipmap.microphone_off, imageRes(v, R.id.microphone_iv));
        assertTrue(audio.isMicrophoneMute());
        click(chat, R.id.microphone_iv);
        assertEquals("话筒开启", text(v, R.id.microphone_tv));
        assertFalse(audio.isMicrophoneMute());

        // A third user joins the room and its channel; the first one leaves the channel.
        JSONObject third = registerUser(newPhone(), "secret1", "后来");
        // The third user joins both the server room through goinRoom and the channel; the screen
        // must add its slot and show 进入房间 on the message line.
        as(third, "Api/Chatroom/goinRoom", "roomid", room + "");
        nim("join", third, room + "");
        waitFor(() -> slotNames(v).contains("后来") && "进入房间".equals(text(v, R.id.message_tv)));
        // Only now does other join the channel, and the message line must name 先到.
        nim("join", other, room + "");
        waitFor(() -> "先到".equals(text(v, R.id.message_user_name_tv)));
        // When other leaves the channel, its slot goes, 退出房间 shows, and the remaining user moves
        // up to the first slot, as the get(0) check asserts.
        nim("leave", other, room + "");
        waitFor(() -> !slotNames(v).contains("先到") && "退出房间".equals(text(v, R.id.message_tv)));
        assertEquals("后来", slotNames(v).get(0));
        // Once the chat screen is gone, neither of its timers (call time, heartbeat) ticks on.
        AtomicInteger ticks = new AtomicInteger();
        // Wraps every action RxJava schedules while the hook is set, so each run increments ticks
        // before it does its own work.
        RxJavaHooks.setOnScheduleAction(a -> () -> { ticks.incrementAndGet(); a.call(); });
        try {
            leave(other, third);
            // Counting restarts after leave, so actions that run while leaving do not count; only
            // runs in the next 1.5 s fail the test.
            ticks.set(0);
            Thread.sleep(1500);
        } finally {
            // Reset in finally, so the counting hook does not outlive this test even when leave
            // throws.
            RxJavaHooks.reset();
        }
        assertEquals(0, ticks.get());
    }

    @Test
    public void selectedUserFollowFlowersAndPrivateChat() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "送花人");
        JSONObject other = registerUser(newPhone(), "secret1", "收花人");
        String room = as(other, "Api/Chatroom/match", "type", "1")
                .getJSONObject("room").getString("id");
        // Unlike the previous test, other opens the room's channel itself before this user
        // arrives.
        nim("create", other, room);
        nim("join", other, room);
        MainActivity main = loginToHall(phone, "secret1").get();
        ChatActivity chat = enterGroupRoom(main);
        View v = chat.findViewById(R.id.root);
        ViewGroup avatars = (ViewGroup) v.findViewById(R.id.user_avatar_rlt);
        // The test relies on the order of slotNames matching the child order of user_avatar_rlt.
        int slot = slotNames(v).indexOf("收花人");
        avatars.getChildAt(slot).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_persion_menu_llt).getVisibility());
        // The child four places after the selected avatar is visible only while that slot is
        // selected, and goes back to GONE once the selection is cleared.
        assertEquals(View.VISIBLE, avatars.getChildAt(slot + 4).getVisibility());
        // Someone joins while a user is selected: the selection is cleared, and the person menu closes with it.
        JSONObject third = registerUser(newPhone(), "secret1", "路过");
        as(third, "Api/Chatroom/goinRoom", "roomid", room);
        nim("join", third, room);
        // The join must clear the selection: the person menu goes, the chat controls come back and
        // the marker is hidden.
        waitFor(() -> slotNames(v).contains("路过"));
        assertEquals(View.GONE, v.findViewById(R.id.bottom_persion_menu_llt).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_chating_llt).getVisibility());
        assertEquals(View.GONE, avatars.getChildAt(slot + 4).getVisibility());
        avatars.getChildAt(slot).performClick();
        // Before any follow the icon is room_chat_follow; each tap swaps it and shows its own
        // toast.
        assertEquals(R.mipmap.room_chat_follow, imageRes(v, R.id.follow_iv));
        click(chat, R.id.follow_iv);
        waitForToast("关注成功");
        assertEquals(R.mipmap.room_chat_no_follow, imageRes(v, R.id.follow_iv));
        click(chat, R.id.follow_iv);
        waitForToast("取消关注成功");
        assertEquals(R.mipmap.room_chat_follow, imageRes(v, R.id.follow_iv));

        click(chat, R.id.send_flower_iv);
        Dialog flowers = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) flowers.findViewById(R.id.grid);
        // The grid and the balance of 200 arrive after the dialog opens, so both are awaited
        // before the three items are counted.
        waitFor(() -> grid.getAdapter() != null && "200".equals(text(flowers.getWindow().getDecorView(), R.id.fish_gold_tv)));
        assertEquals(3, grid.getAdapter().getCount());
        // populateItems lays out the GridView children so that getChildAt can return them; it runs
        // again before the later pick.
        shadowOf(grid).populateItems();
        grid.getChildAt(2).performClick();
        View add = flowers.findViewById(R.id.add_flower_count_iv);
        // 100 taps on add stop at 99 and show the cap toast, and sending 99 of the third flower is
        // refused with 鱼币不足，请充值.
        for (int i = 0; i < 100; i++) add.performClick();
        assertEquals("99", text(flowers.getWindow().getDecorView(), R.id.select_flower_count_tv));
        waitForToast("数量上限");
        flowers.findViewById(R.id.send_tv).performClick();
        waitForToast("鱼币不足，请充值");
        // 100 taps on reduce stop at 1, never 0.
        for (int i = 0; i < 100; i++) flowers.findViewById(R.id.reduce_flower_count_iv).performClick();
        assertEquals("1", text(flowers.getWindow().getDecorView(), R.id.select_flower_count_tv));
        shadowOf(grid).populateItems();
        // One of the first flower succeeds, and the room message must show the sender, X1 and
        // 送给收花人1朵玫瑰.
        grid.getChildAt(0).performClick();
        flowers.findViewById(R.id.send_tv).performClick();
        waitForToast("赠送成功");
        waitClock(() -> v.findViewById(R.id.message_rlt).getVisibility() == View.VISIBLE && "送花人".equals(text(v, R.id.message_user_name_tv)) && "X1".equals(text(v, R.id.flower_count_tv)));
        assertEquals("送给收花人1朵玫瑰", text(v, R.id.message_tv));

        // Confirming call_off_btn finishes this room screen and starts a new ChatActivity in its
        // invite-waiting state, ringing, while pushTo with 101 carries the sender's nickname to
        // 收花人.
        click(chat, R.id.chat_private_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_off_btn).performClick();
        finishedInto(chat);
        ChatActivity invite = next(chat, ChatActivity.class);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.enter_is_invite).getVisibility());
        assertTrue(ringing());
        assertEquals("送花人", pushTo(other, 101).getString("nickname"));
        // The cancel comes only after the channel flag is set, so it ends a fully started invite,
        // and it must stop the ring.
        waitFor(() -> flag("is_yunxin_chating"));
        click(invite, R.id.cancel_invite_tv);
        assertTrue(invite.isFinishing() && !ringing());
        leave(other, third);
    }

    @Test
    public void changeRoomHangUpAndBackWhileMatching() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "换房的人");
        MainActivity main = loginToHall(phone, "secret1").get();
        ChatActivity chat = enterGroupRoom(main);
        long first = currentRoom();

        // Confirming the replace dialog finishes this screen into a new ChatActivity; inRoom waits
        // for it, and currentRoom must then differ from the first room.
        click(chat, R.id.replace_room_iv);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        final ChatActivity old = chat;
        finishedInto(old);
        chat = inRoom(next(old, ChatActivity.class));
        long second = currentRoom();
        assertTrue(first != second);

        // Hanging up: the test waits until the screen finishes, has started its next activity and
        // the room flag clears, then expects MainActivity and code 20205 from getCurrRoom.
        click(chat, R.id.call_off_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.call_off_btn).performClick();
        final ChatActivity room = chat;
        waitFor(() -> room.isFinishing() && shadowOf(room).peekNextStartedActivity() != null && !flag("is_room_chating"));
        next(room, MainActivity.class);
        assertEquals(20205, api(0, "Api/Chatroom/getCurrRoom", NetWorkManager.token).getInt("code"));

        // Back while the match is still going (matched, channel not joined yet) cancels it.
        hall(main).findViewById(R.id.wechat_rechatge).performClick();
        // The hall button starts a ChatActivity, which the test builds by hand from that intent so
        // that it can back out at a chosen step.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).create().start().resume();
        started.add(c);
        ChatActivity matching = c.get();
        // stepUntil stops once is_room_chating is set, the matched but not yet joined moment that
        // the matching view belongs to.
        stepUntil("is_room_chating");
        assertEquals(View.VISIBLE, matching.findViewById(R.id.room_matching_rlt).getVisibility());
        // The room id is kept before going back, so that its channel can be queried afterwards.
        String matched = currentRoom() + "";
        back(matching);
        assertTrue(matching.isFinishing());
        // The channel join still under way ends; the channel is left again.
        stepUntil("is_yunxin_chating");
        // Once the join that was under way finishes, the yunxin flag must clear and getCurrRoom
        // must answer 20205 again.
        waitFor(() -> !flag("is_yunxin_chating") && api(0, "Api/Chatroom/getCurrRoom", NetWorkManager.token).getInt("code") == 20205);
        // The members query for the matched channel must then answer 404.
        assertEquals(404, api(1, "stub/nim/members", null, "channel", matched).getInt("code"));
        leave();
    }

}
