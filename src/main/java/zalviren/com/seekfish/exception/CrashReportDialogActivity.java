/*
 * Reads its two text extras once in onCreate and keeps no other state; it extends plain Activity,
 * not BaseActivity, so it never joins MainApp's activity list.
 */
package zalviren.com.seekfish.exception;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zalviren.com.seekfish.R;

/**
 * 程序出错时由 LogUtil 打开：显示错误信息（extra "msg"）和堆栈（extra "trace"），按钮关闭。
 */
public class CrashReportDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as null, and setText(null) leaves the text view empty instead of
        // failing.
        setContentView(R.layout.crash_report_dialog);
        ((TextView) findViewById(R.id.crash_msg_tv)).setText(getIntent().getStringExtra("msg"));
        ((TextView) findViewById(R.id.crash_trace_tv)).setText(getIntent().getStringExtra("trace"));
        findViewById(R.id.crash_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
