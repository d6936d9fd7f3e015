/*
 * onCreate sets MainApp.backGroundChatServiceISRun and adds a floating button only when overlay
 * drawing is allowed; onDestroy removes the button if there is one and clears the flag. Tapping
 * the button brings the existing ChatActivity back to the front, and the service does nothing on a
 * start command and cannot be bound.
 */
package zalviren.com.seekfish.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.view.hall.ChatActivity;

/**
 * 通话中聊天界面进入后台时运行：显示一个悬浮按钮，点它回到聊天界面。
 * ChatActivity 回到前台时停掉本服务。
 */
public class ChatBackgroundService extends Service {

    private WindowManager wm;
    private TextView floatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any overlay check, so the flag is true even when no button is shown.
        MainApp.backGroundChatServiceISRun = true;
        // 悬浮窗需要用户允许"显示在其他应用上层"，没有允许时只运行服务
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(this)) {
            showFloatingView();
        }
    }

    private void showFloatingView() {
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = new TextView(this);
        floatingView.setText("返回聊天");
        floatingView.setTextColor(Color.WHITE);
        floatingView.setTextSize(14);
        floatingView.setBackgroundColor(Color.parseColor("#E91E63"));
        // 12 dp of padding: at density 3.0 that is 36 pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        floatingView.setPadding(padding, padding, padding, padding);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 把已有的聊天界面带回前台
                Intent intent = new Intent(ChatBackgroundService.this, ChatActivity.class);
                // NEW_TASK is needed because a Service has no activity task to start into;
                // REORDER_TO_FRONT raises an existing ChatActivity instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // TYPE_PHONE is not allowed for apps from Android O on, so newer systems use the
        // application-overlay type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // Pinned to the top-right corner and moved down by 120 dp, e.g. 240 pixels at density 2.0.
        params.y = (int) (120 * getResources().getDisplayMetrics().density);
        wm.addView(floatingView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the service it is not restarted, so the button does not
        // come back by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when overlay drawing was not allowed in onCreate; wm was never set in that case, so
        // nothing is removed.
        if (floatingView != null) {
            wm.removeView(floatingView);
            floatingView = null;
        }
        MainApp.backGroundChatServiceISRun = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
