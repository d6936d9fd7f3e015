// Stand-in for ShareSDK (PlatformDb): the platform account of this device, kept in the app's
// SharedPreferences "sharesdk_standin": one fixed identity per device and platform (openid = platform
// name + "_" + a UUID made once per device) and whether it is authorised now. Needs ShareSDK.initSDK first.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

    private final String platform;

    PlatformDb(String platform) {
        this.platform = platform;
    }

    private SharedPreferences prefs() {
        return ShareSDK.context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
    }

    void authorize() {
        prefs().edit().putString(platform + ".token", UUID.randomUUID().toString()).apply();
    }

    boolean isValid() {
        return prefs().contains(platform + ".token");
    }

    void removeAccount() {
        prefs().edit().remove(platform + ".token").apply();
    }

    public String getUserId() {
        SharedPreferences p = prefs();
        String device = p.getString("device_id", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            p.edit().putString("device_id", device).apply();
        }
        return platform + "_" + device;
    }

    public String getUserName() {
        String id = getUserId();
        return platform + "用户" + id.substring(id.length() - 4);
    }

    /** No picture for the stand-in identity. */
    public String getUserIcon() {
        return "";
    }

    /** Not told ("" rather than "m" or "f"). */
    public String getUserGender() {
        return "";
    }
}
