/*
 * Initialises the NIM client and logs in with an account and token. Credentials are written to
 * settings only after a successful login, and initNetEase reads them back. So NIMClient.init
 * receives only a pair that has logged in before, or null when either value is missing.
 */
package zalviren.com.seekfish.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import zalviren.com.seekfish.util.Settings;

public enum ChatManager {
    INSTANCE;

    public static final String NETEASE_CHAT_ACCOUNT = "netease_chat_account";
    public static final String NETEASE_CHAT_TOKEN = "netease_chat_token";


    public void initNetEase(Context mContext) {
        NIMClient.init(mContext, loginInfo(), null);
    }

    /**
     * Fire-and-forget login: the outcome is only logged, apart from saving the credentials on
     * success.
     */
    public void login(final String account, final String token) {
        Log.e("frank","执行云信登录="+account);
        LoginInfo loginInfo = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.e("frank","云信 登录成功");
                Settings.setString(NETEASE_CHAT_ACCOUNT, account);
                Settings.setString(NETEASE_CHAT_TOKEN, token);
            }

            @Override
            public void onFailed(int i) {
                Log.e("frank","云信 登录失败"+i);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.e("frank","云信 exception");
                throwable.printStackTrace();
            }
        });

    }

    public void login(final String account, final String token, final LoginListener listener) {
        Log.e("frank","执行云信登录="+account);
        LoginInfo loginInfo = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.e("frank","云信 登录成功");
                // The listener hears of success before the credentials are saved, so any code it
                // runs synchronously still sees the previous values in settings.
                listener.onOk();
                Settings.setString(NETEASE_CHAT_ACCOUNT, account);
                Settings.setString(NETEASE_CHAT_TOKEN, token);
            }

            @Override
            public void onFailed(int i) {
                Log.e("frank","云信 登录失败"+i);
                listener.onFaile(i);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.e("frank","云信 exception");
                throwable.printStackTrace();
                // Exceptions are reported as code -1, so the listener gets one of its two
                // callbacks on every outcome.
                listener.onFaile(-1);
            }
        });

    }

    /**
     * 读取已保存的登录信息，没有则返回 null
     */
    private LoginInfo loginInfo() {
        String account = Settings.getString(NETEASE_CHAT_ACCOUNT, "");
        String token = Settings.getString(NETEASE_CHAT_TOKEN, "");
        // Both values must be non-empty. For example, a saved account with an empty token yields
        // null.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) ? new LoginInfo(account, token) : null;
    }


    public void logout() {
        // Settings are left untouched, so the next initNetEase still receives the saved
        // credentials.
        NIMClient.getService(AuthService.class).logout();
        Log.e("frank","云信退出");
    }


    public interface LoginListener {
        public void onOk();

        public void onFaile(int code);
    }


}
