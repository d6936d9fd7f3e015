// Stand-in for ShareSDK (ShareSDK): hands out one Platform per name (QQ, Wechat, WechatMoments,
// SinaWeibo); null for another name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    static Context context;
    private static final Map<String, Platform> platforms = new HashMap<>();

    /**
     * Only the application context is kept here. This stub takes no app key.
     */
    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    public static Platform getPlatform(Context c, String name) {
        initSDK(c);
        return getPlatform(name);
    }

    public static Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }
}
