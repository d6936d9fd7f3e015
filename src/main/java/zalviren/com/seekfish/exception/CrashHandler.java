package zalviren.com.seekfish.exception;

import android.content.Context;
import android.util.Log;

import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.utils.LogUtil;

import java.util.HashMap;

/**
 *
 * 错误捕获记录终端
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
     * instance.
     */
    private static CrashHandler instance;

    private Context context;
    private boolean isCrash=false;
    /** The default handler in place before this one; it gets the crashes after the first. */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {

    }
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * context is used only for the outRoom request. The previous default handler is kept (not this
     * one again when init runs twice).
     */
    public void init(Context ctx) {
        this.context = ctx;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only the first uncaught exception runs cleanup and the report, which ends the process
        // (LogUtil.e with a throwable); later ones go to the previous default handler.
        if (!isCrash) {
            isCrash = true;

            LogUtil.e("CrashHandler","UnknownException for " + ex.getClass().getName(), ex);
            //程序退出。
            //执行一次挂断事件，以及旁路推流。
            outChat();
            // Must stay after outChat(), which reads this flag to decide whether to send outRoom.
            // The flag is cleared without waiting for the server reply.
            Settings.setBoolean("is_room_chating",false);

        } else if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
        //退出聊天
    private void outChat(){
        // Leaves the multi-person room only while the flag marks a call as active; both results
        // are ignored.
        if (Settings.getBoolean("is_yunxin_chating",false)) {

            //旁路推流
            CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                @Override
                public void onOk() {
                }
                @Override
                public void onFailed(int code) {
                }
            });
        }

        if (Settings.getBoolean("is_room_chating",false)) {
            //通知服务器退出聊天室
            NetWorkManager.sendRequest(context, 0, "Api/Chatroom/outRoom", new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    Log.e("frank", "退出房间2");
                    Settings.setBoolean("is_room_chating",false);
                }

                @Override
                public void onError(int code, String error) {
                }
            });
        }
    }


}
