package zalviren.com.seekfish;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private invites: sending one from a user's home page (job 7) and receiving one (job 8). */
public class InviteTest extends ChatTestBase {

    @Test
    public void invitingFromAUsersHomePage() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "邀请人");
        final JSONObject invitee = registerUser(newPhone(), "secret1", "被邀请人");
        data(api(0, "api/circle/addFriends", me.getString("token"), "uid", invitee.getString("uid")));
        final MainActivity main = loginToHall(phone, "secret1").get();
        final ListView people = (ListView) main.findViewById(R.id.contact_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return people.getAdapter() != null && people.getAdapter().getCount() == 1;
            }
        });
        shadowOf(people).populateItems();
        people.performItemClick(people.getChildAt(0), 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment home = main.getSupportFragmentManager().findFragmentByTag("UserHomeFragment");
                return home != null && "被邀请人".equals(text(home.getView(), R.id.user_name_tv));
            }
        });
        final View home = main.getSupportFragmentManager().findFragmentByTag("UserHomeFragment").getView();

        // Refused: the ring stops and the waiting line says so; a tap leaves.
        home.findViewById(R.id.user_chat_iv).performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        final View wait = chat.findViewById(R.id.enter_is_invite);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals("正在等待对方接受，点击取消", text(wait, R.id.cancel_invite_tv));
        assertTrue(ringing());
        JSONObject push = invitePushTo(invitee);
        assertEquals("邀请人", push.getString("nickname"));
        data(api(0, "api/chatroom/siliaoReceipt", invitee.getString("token"), "tuid", me.getString("uid"), "type", "4"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "对方拒绝，点击退出".equals(text(wait, R.id.cancel_invite_tv));
            }
        });
        assertTrue(!ringing());
        click(chat, R.id.cancel_invite_tv);
        assertTrue(chat.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Settings.getBoolean("is_room_chating", true);
            }
        });

        // Accepted: the invitee comes into the room and its channel, and the chat opens.
        home.findViewById(R.id.user_chat_iv).performClick();
        chat = next(main, ChatActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Settings.getBoolean("is_yunxin_chating", false);
            }
        });
        String room = invitePushTo(invitee).getString("roomid");
        data(api(0, "Api/Chatroom/goinRoom", invitee.getString("token"), "roomid", room));
        data(api(1, "stub/nim/join", null, "accid", invitee.getString("netease_id"), "channel", room));
        inChat(chat, "被邀请人");
        assertTrue(!ringing());
        leave(invitee);
    }

    /** The invite (101) the server pushed to that user's phone. */
    static JSONObject invitePushTo(final JSONObject user) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray pushes = api(1, "stub/push/poll", null, "alias", user.getString("netease_id")).getJSONArray("data");
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject extras = new JSONObject(pushes.getJSONObject(i).getString("extras"));
                    if (extras.getInt("type") == 101) found[0] = extras;
                }
                return found[0] != null;
            }
        });
        return found[0];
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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainApp.getInstance().inviteMessageEvent != null;
            }
        });
        data(api(0, "Api/Chatroom/outRoom", a.getString("token")));
        mainC.restart().start().resume();
        Dialog ring = ringing(null, "邀请甲");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitForToast("对方取消了与您聊天");

        // On the hall page: refused, and the inviter is told (1114).
        invite(a, me);
        ring = ringing(ring, "邀请甲");
        ring.findViewById(R.id.call_no_btn).performClick();
        assertTrue(!ringing() && !ring.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray pushes = api(1, "stub/push/poll", null, "alias", a.getString("netease_id")).getJSONArray("data");
                return pushes.length() > 0 && new JSONObject(pushes.getJSONObject(0).getString("extras")).getInt("type") == 1114;
            }
        });

        // Accepted on the hall page: the one-to-one chat in the inviter's room.
        data(api(0, "Api/Chatroom/outRoom", a.getString("token")));
        long roomA = invite(a, me);
        ring = ringing(ring, "邀请甲");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        mainC.pause().stop();
        final ChatActivity chatA = next(main, ChatActivity.class);
        inChat(chatA, "邀请甲");
        assertEquals(roomA, currentRoom());

        // Accepted in a chat: that call ends, and the chat with the new inviter opens.
        long roomB = invite(b, me);
        ring = ringing(ring, "邀请乙");
        ring.findViewById(R.id.call_yes_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chatA.isFinishing() && shadowOf(chatA).peekNextStartedActivity() != null;
            }
        });
        inChat(next(chatA, ChatActivity.class), "邀请乙");
        assertEquals(roomB, currentRoom());
        assertEquals("聊天室已关闭", api(0, "Api/Chatroom/getCurrRoom", a.getString("token")).getString("msg"));
        leave(a, b);
    }

    /** A user with a face, who will invite. */
    static JSONObject inviter(String nickname) throws Exception {
        JSONObject u = registerUser(newPhone(), "secret1", nickname);
        data(api(0, "api/user/infoEdit", u.getString("token"), "avatar", serverUrl() + "files/flower_2.png"));
        return u;
    }

    /** from invites to, as its app does: the match (type 3) pushes the invite; it opens the room's channel. */
    static long invite(JSONObject from, JSONObject to) throws Exception {
        String room = data(api(0, "Api/Chatroom/match", from.getString("token"), "type", "3", "tuid", to.getString("uid")))
                .getJSONObject("room").getString("id");
        data(api(1, "stub/nim/create", null, "accid", from.getString("netease_id"), "channel", room));
        data(api(1, "stub/nim/join", null, "accid", from.getString("netease_id"), "channel", room));
        return Long.parseLong(room);
    }

    /** The ringing dialog (a newer one than before) that shows the inviter. */
    static Dialog ringing(final Dialog before, final String nickname) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing() && d.findViewById(R.id.call_yes_btn) != null;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(ringing());
        assertEquals(nickname + "邀请你进入私聊\n接受将退出当前群聊", text(d.getWindow().getDecorView(), R.id.content));
        assertEquals(serverUrl() + "files/flower_2.png", imageUri(d.findViewById(R.id.user_avatar)));
        return d;
    }

    /** Waits for the one-to-one chat to show with that user. */
    static void inChat(final ChatActivity chat, String nickname) {
        waitClock(new Callable<Boolean>() {
            public Boolean call() {
                return chat.findViewById(R.id.chating_layout_rlt).getVisibility() == View.VISIBLE
                        && chat.findViewById(R.id.enter_is_invite).getVisibility() == View.GONE;
            }
        });
        assertEquals(nickname, text(chat.findViewById(R.id.chating_layout_rlt), R.id.username_tv));
        assertTrue(!chat.isFinishing());
    }
}
