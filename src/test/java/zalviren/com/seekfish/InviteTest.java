package zalviren.com.seekfish;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private invites: sending one from a user's home page and receiving one. */
public class InviteTest extends ChatTestBase {

    @Test
    public void invitingFromAUsersHomePage() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "邀请人");
        JSONObject invitee = registerUser(newPhone(), "secret1", "被邀请人");
        as(me, "api/circle/addFriends", "uid", invitee.getString("uid"));
        MainActivity main = loginToHall(phone, "secret1").get();
        ListView people = (ListView) main.findViewById(R.id.contact_list_view);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        shadowOf(people).populateItems();
        people.performItemClick(people.getChildAt(0), 0, 0);
        waitFor(() -> page(main, "UserHomeFragment") != null && "被邀请人".equals(text(page(main, "UserHomeFragment"), R.id.user_name_tv)));
        View home = page(main, "UserHomeFragment");

        // Refused: the ring stops and the waiting line says so; a tap leaves.
        home.findViewById(R.id.user_chat_iv).performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        View wait = chat.findViewById(R.id.enter_is_invite);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals("正在等待对方接受，点击取消", text(wait, R.id.cancel_invite_tv));
        assertTrue(ringing());
        JSONObject push = pushTo(invitee, 101);
        assertEquals("邀请人", push.getString("nickname"));
        as(invitee, "api/chatroom/siliaoReceipt", "tuid", me.getString("uid"), "type", "4");
        waitFor(() -> "对方拒绝，点击退出".equals(text(wait, R.id.cancel_invite_tv)));
        assertTrue(!ringing());
        click(chat, R.id.cancel_invite_tv);
        assertTrue(chat.isFinishing());
        waitFor(() -> !flag("is_room_chating"));

        // Accepted: the invitee comes into the room and its channel, and the chat opens.
        home.findViewById(R.id.user_chat_iv).performClick();
        chat = next(main, ChatActivity.class);
        waitFor(() -> flag("is_yunxin_chating"));
        String room = pushTo(invitee, 101).getString("roomid");
        as(invitee, "Api/Chatroom/goinRoom", "roomid", room);
        nim("join", invitee, room);
        inChat(chat, "被邀请人");
        assertTrue(!ringing());
        leave(invitee);
    }

    @Test
    public void receivingAnInvite() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "我");
        JSONObject a = inviter("邀请甲");
        JSONObject b = inviter("邀请乙");
        ActivityController<MainActivity> mainC = loginToHall(phone, "secret1");
        MainActivity main = mainC.get();

        // In the background: the invite waits, and shows when the app comes back; the inviter has given up.
        mainC.pause().stop();
        invite(a, me);
        waitFor(() -> MainApp.getInstance().inviteMessageEvent != null);
        as(a, "Api/Chatroom/outRoom");
        mainC.restart().start().resume();
        Dialog ring = ringing(null, "邀请甲");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitForToast("对方取消了与您聊天");

        // On the hall page: refused, and the inviter is told (1114); a second invite rings over the first,
        // and each refusal stops its own ring.
        invite(a, me);
        ring = ringing(ring, "邀请甲");
        invite(b, me);
        ringing(ring, "邀请乙").findViewById(R.id.call_no_btn).performClick();
        ring.findViewById(R.id.call_no_btn).performClick();
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying) && !ring.isShowing());
        assertEquals("我", pushTo(a, 1114).getString("nickname"));

        // Accepted on the hall page: the one-to-one chat in the inviter's room.
        as(a, "Api/Chatroom/outRoom");
        as(b, "Api/Chatroom/outRoom");
        long roomA = invite(a, me);
        ring = ringing(ring, "邀请甲");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        mainC.pause().stop();
        ChatActivity chatA = next(main, ChatActivity.class);
        inChat(chatA, "邀请甲");
        assertEquals(roomA, currentRoom());

        // Accepted in a chat: that call ends, and the chat with the new inviter opens.
        long roomB = invite(b, me);
        ring = ringing(ring, "邀请乙");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitFor(() -> chatA.isFinishing() && shadowOf(chatA).peekNextStartedActivity() != null);
        inChat(next(chatA, ChatActivity.class), "邀请乙");
        assertEquals(roomB, currentRoom());
        assertEquals("聊天室已关闭", api(0, "Api/Chatroom/getCurrRoom", a.getString("token")).getString("msg"));
        leave(a, b);
    }

    /** A user with a face, who will invite. */
    static JSONObject inviter(String nickname) throws Exception {
        JSONObject u = registerUser(newPhone(), "secret1", nickname);
        as(u, "api/user/infoEdit", "avatar", serverUrl() + "files/flower_2.png");
        return u;
    }

    /** from invites to, as its app does: the match (type 3) pushes the invite; it opens the room's channel. */
    static long invite(JSONObject from, JSONObject to) throws Exception {
        String room = as(from, "Api/Chatroom/match", "type", "3", "tuid", to.getString("uid"))
                .getJSONObject("room").getString("id");
        nim("create", from, room);
        nim("join", from, room);
        return Long.parseLong(room);
    }

    /** The ringing dialog (a newer one than before) that shows the inviter. */
    static Dialog ringing(Dialog before, String nickname) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.call_yes_btn) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(ringing());
        assertEquals(nickname + "邀请你进入私聊\n接受将退出当前群聊", text(d.getWindow().getDecorView(), R.id.content));
        assertEquals(serverUrl() + "files/flower_2.png", imageUri(d.findViewById(R.id.user_avatar)));
        return d;
    }

    /** Waits for the one-to-one chat to show with that user. */
    static void inChat(ChatActivity chat, String nickname) {
        waitClock(() -> chat.findViewById(R.id.chating_layout_rlt).getVisibility() == View.VISIBLE && chat.findViewById(R.id.enter_is_invite).getVisibility() == View.GONE);
        assertEquals(nickname, text(chat.findViewById(R.id.chating_layout_rlt), R.id.username_tv));
        assertTrue(!chat.isFinishing());
    }
}
