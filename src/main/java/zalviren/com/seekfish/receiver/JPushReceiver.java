/*
 * Handles custom-message broadcasts only: it parses the extras JSON into a JPushMessageBean and,
 * by its type, either posts an EventBus event or shows a toast; a null parse result or an unknown
 * type is dropped.
 */
package zalviren.com.seekfish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.bean.JPushMessageBean;
import zalviren.com.seekfish.event.ChatRoomEvent;
import zalviren.com.seekfish.event.InviteMessageEvent;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;

/**
 * 极光自定义消息：extras 是 JPushMessageBean 的 JSON，按 type 转成应用内的事件
 * 101 私聊邀请；102 通知；1111 聊天室送花；1112 私聊打赏；1114 拒绝邀请
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        // Kept as the raw JSON text, which is what type 101 events carry instead of the parsed
        // bean.
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        Log.e("jpush", "收到消息：" + extras);
        JPushMessageBean bean = GsonUtils.jsonToBean(extras, JPushMessageBean.class);
        if (bean == null) {
            return;
        }
        switch (bean.getType()) {
            case 101:
                InviteMessageEvent event = new InviteMessageEvent(101, extras);
                // 在后台时留着，回到 MainActivity / ChatActivity 时弹出
                if (MainApp.getInstance().isAppOnBackground()) {
                    MainApp.getInstance().inviteMessageEvent = event;
                }
                EventBus.getDefault().post(event);
                break;
            case 102:
                ToastUtil.showCenterToast(bean.getChannel_type_text());
                break;
            // These three types share one path: the whole bean and its type go into a
            // ChatRoomEvent, and subscribers tell them apart by that type.
            case ChatRoomEvent.EVENT_SEND_FLOWER:
            case ChatRoomEvent.EVENT_SEND_FISHGOLD:
            case ChatRoomEvent.REFUSE_INVITE:
                EventBus.getDefault().post(new ChatRoomEvent(bean, bean.getType()));
                break;
            default:
                break;
        }
    }
}
