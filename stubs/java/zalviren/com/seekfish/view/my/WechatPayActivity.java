// Stand-in for WeChat Pay (the app's WechatPayActivity, which hands a recharge to WeChat): a billing
// stand-in that answers unpaid. Its "支付" button reports "支付未完成" and RESULT_CANCELED; nothing is
// credited. Only a test may set paid = true, and then it reports "支付成功" and RESULT_OK (still crediting
// nothing itself). Built in code, no layout.
package zalviren.com.seekfish.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WechatPayActivity extends Activity {

    /** Set to true by a test only: the payment is then reported as made. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("微信支付：充值鱼币");
        Button pay = new Button(this);
        pay.setText("支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paid) {
                    Toast.makeText(WechatPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(WechatPayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(pay);
        setContentView(root);
    }
}
