package zalviren.com.seekfish.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import zalviren.com.seekfish.MainApp;

/**
 * Base of every activity: it keeps MainApp's activity list up to date, so MainApp.finishAllActivity
 * can close them all.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.removeActivity(this);
    }
}
