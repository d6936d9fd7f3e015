package zalviren.com.seekfish.util;

import android.content.Context;
import android.content.SharedPreferences;

import zalviren.com.seekfish.MainApp;

/**
 * The app's saved settings (one SharedPreferences file). MainApp calls initialize on a background
 * thread; a read or write that comes first opens the file itself through MainApp's context.
 */
public class Settings {

    private static final String PREFS_NAME = "seekfish_settings";
    private static volatile SharedPreferences mPrefs;

    public static void initialize(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        if (mPrefs == null) {
            initialize(MainApp.getAppContext());
        }
        return mPrefs;
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }
}
