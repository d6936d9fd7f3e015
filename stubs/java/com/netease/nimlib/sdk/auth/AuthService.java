// Stand-in for NetEase NIM SDK (AuthService): login asks the stand-in server (stub/nim/login with accid
// and token: ok when a user with that netease_id holds that app token, else code 302) on a background
// thread; the callback and the status change come on the main thread. The account that logged in is
// the one AVChatManager uses for channels.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public class AuthService {

    private volatile String account;

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final Call call = new Call();
        final Handler main = new Handler(Looper.getMainLooper());
        status(StatusCode.LOGINING);
        final Map<String, String> params = new HashMap<>();
        params.put("accid", info.getAccount());
        params.put("token", info.getToken());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int code = new JSONObject(StandIn.post("stub/nim/login", params)).optInt("code");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                account = info.getAccount();
                                status(StatusCode.LOGINED);
                                if (call.callback != null) {
                                    call.callback.onSuccess(info);
                                }
                            } else {
                                account = null;
                                status(StatusCode.UNLOGIN);
                                if (call.callback != null) {
                                    call.callback.onFailed(code);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            account = null;
                            status(StatusCode.UNLOGIN);
                            if (call.callback != null) {
                                call.callback.onException(e);
                            }
                        }
                    });
                }
            }
        }).start();
        return call;
    }

    public void logout() {
        account = null;
        status(StatusCode.UNLOGIN);
    }

    /** Stand-in plumbing (not in the real API): the account logged in now, or null. */
    public String getAccount() {
        return account;
    }

    private void status(StatusCode code) {
        NIMClient.getService(AuthServiceObserver.class).onStatus(code);
    }

    // The callback is set right after login() returns on the main thread, before the posted result runs.
    private static class Call implements AbortableFuture<LoginInfo> {
        RequestCallback<LoginInfo> callback;

        @Override
        public void setCallback(RequestCallback<LoginInfo> callback) {
            this.callback = callback;
        }
    }
}
