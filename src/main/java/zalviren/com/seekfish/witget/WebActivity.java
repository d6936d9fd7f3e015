/*
 * Opens a page inside the app. startActivity packs the address into the intent under KEY_URL, and
 * onCreate reads it back and loads it in a WebView with JavaScript on. The back area finishes the
 * activity.
 */
package zalviren.com.seekfish.witget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;

/**
 * 应用内网页
 */
public class WebActivity extends BaseActivity {

    private static final String KEY_URL = "url";

    /**
     * The address is not checked here and reaches loadUrl unchanged.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面里的链接也在这里打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
        findViewById(R.id.web_back_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
