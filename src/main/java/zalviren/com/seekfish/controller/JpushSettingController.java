/*
 * A single enum instance that wraps two JPush calls: init starts the SDK, and jpushSetAliasAndTag
 * sends the alias.
 */
package zalviren.com.seekfish.controller;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 极光推送设置：初始化，登录后把别名设为用户的网易云信 id（服务器按这个别名推送）
 */
public enum JpushSettingController {
    INSTANCE;

    public void init(Context context) {
        JPushInterface.init(context);
    }

    /**
     * 设置别名，不设标签
     */
    public void jpushSetAliasAndTag(Context context, String alias) {
        // The callback only logs the result code, so a failed alias set is not retried and the
        // caller never hears of it.
        JPushInterface.setAliasAndTags(context, alias, null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.e("jpush", "设置别名：" + code + ":" + alias);
            }
        });
    }
}
