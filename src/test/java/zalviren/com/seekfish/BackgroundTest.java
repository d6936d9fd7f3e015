package zalviren.com.seekfish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import zalviren.com.seekfish.service.ChatBackgroundService;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Running in the background during a call. */
public class BackgroundTest extends ChatTestBase {

    @Test
    public void chatRunsInTheBackgroundWithAFloatingViewBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        String phone = newPhone();
        registerUser(phone, "secret1", "后台的人");
        ActivityController<MainActivity> mainC = loginToHall(phone, "secret1");
        ChatActivity chat = enterGroupRoom(mainC.get());
        ActivityController<?> chatC = started.get(started.size() - 1);
        mainC.pause().stop();

        // Back in the chat leads to the hall; the chat screen goes to the background.
        back(chat);
        chatC.pause();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatBackgroundService.class.getName(), service.getComponent().getClassName());
        ServiceController<ChatBackgroundService> serviceC = Robolectric.buildService(ChatBackgroundService.class, service).create();
        assertTrue(MainApp.backGroundChatServiceISRun);
        MainActivity hall = next(chat, MainActivity.class);
        chatC.stop();

        // On the hall page, back during the room chat offers to leave and exit, or to run in the background.
        back(hall);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("后台运行", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(hall.isFinishing() || chat.isFinishing());
        // "随机匹配" there offers the running chat rather than a new match.
        hall(hall).findViewById(R.id.wechat_rechatge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toTheChat(shadowOf(hall).getNextStartedActivity());

        // The floating view leads back to the chat, and coming back stops the service.
        View floating = null;
        WindowManager wm = (WindowManager) serviceC.get().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView && "返回聊天".equals(((TextView) v).getText().toString())) floating = v;
        }
        assertNotNull(floating);
        floating.performClick();
        toTheChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        chatC.start().resume();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ChatBackgroundService.class.getName(), stopped.getComponent().getClassName());
        serviceC.destroy();
        assertFalse(MainApp.backGroundChatServiceISRun);
        leave();
    }

    /** An intent that brings the chat screen there is back to the front. */
    static void toTheChat(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
