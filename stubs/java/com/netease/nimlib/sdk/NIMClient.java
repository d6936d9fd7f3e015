// Stand-in for NetEase NIM SDK (NIMClient): entry point; keeps the app context and hands out the
// stand-in services. init with saved credentials logs in with them, as the real SDK does.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    private static Context context;
    private static final AuthService authService = new AuthService();
    private static final AuthServiceObserver authServiceObserver = new AuthServiceObserver();

    /** options: the real SDKOptions; the app passes null and the stand-in uses none. */
    public static void init(Context context, LoginInfo info, Object options) {
        NIMClient.context = context.getApplicationContext();
        if (info != null) {
            authService.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(authService);
        }
        if (clazz == AuthServiceObserver.class) {
            return clazz.cast(authServiceObserver);
        }
        return null;
    }

    /** Stand-in plumbing (not in the real API): the context given to init, for AVChatManager's audio. */
    public static Context getContext() {
        return context;
    }
}
