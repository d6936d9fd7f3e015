// Stand-in for ShareSDK (Platform): showUser authorises this device's fixed identity of the platform
// (see PlatformDb) and reports its user info; share always completes. Results go to the listener on the
// main thread. Nothing leaves the device.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
        db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /**
     * The removeCookie argument is ignored in this stub. Only the local authorisation is cleared.
     */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void showUser(String account) {
        db.authorize();
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        complete(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        // Unlike ShareSDK, this stub ignores the params, sends nothing and always reports
        // completion. It never calls onError or onCancel.
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /** What to share; recorded only. */
    public static class ShareParams {
        private int shareType;
        private String text, url, title, titleUrl, imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
