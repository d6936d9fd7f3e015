/*
 * Runs third-party sign-in through ShareSDK and turns the result into an app login. Callers set
 * the platform name and then call login, which clears any earlier authorization and requests the
 * user's profile. The SDK listener forwards each user-info outcome as a Message to a main-looper
 * Handler whose callback is this class. handleMessage shows toasts for errors and cancels. On
 * success it maps the platform to a type code and asks the server whether the openid is
 * registered. When it is not, it registers the account and logs in again, and in both cases it
 * saves the user and hands off to UserHelper.login.
 */
package zalviren.com.seekfish.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.view.login.controller.LoginController;

import java.util.HashMap;
import java.util.Map;

public class ShareSdkLoginApi implements Handler.Callback {
    /**
     * Application context, used for toasts and for the platform lookup in handleMessage.
     */
    private Context context;
    /**
     * ShareSDK platform name; login returns without doing anything while it is null.
     */
    private String platform;


    /**
     * Message.what codes passed from the SDK listener to handleMessage.
     */
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    /**
     * Bound to the main looper with this class as callback, so SDK results are handled on the UI
     * thread, where the toasts are shown and the requests are started.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Type code: 1 for QQ, 2 for Wechat, 3 for any other platform; kept in a field so the nested
     * register callback can read it.
     */
    private int mType;
    /**
     * The Activity passed to login; used for the network requests and for the navigation done by
     * UserHelper.login.
     */
    private Activity activity;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void login(Activity context) {
        activity = context;
        this.context = context.getApplicationContext();
        if (platform == null) {
            return;
        }
        ShareSDK.initSDK(context);
        Platform pf = ShareSDK.getPlatform(platform);

        if (pf == null) {
            return;
        }

        // Drops a still-valid earlier authorization so that every login goes through authorization
        // again.
        if (pf.isAuthValid()) {
            pf.removeAccount(true);
        }
        //使用SSO授权
        pf.SSOSetting(false);
        //设置回调监听
        pf.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                //获取用户信息成功
                if (action == Platform.ACTION_USER_INFOR) {
                    // Only user-info results are forwarded; msg.obj carries the platform name,
                    // which handleMessage casts back to String.
                    Message msg = new Message();
                    msg.what = MSG_AUTH_COMPLETE;
                    msg.arg2 = action;
                    msg.obj = plat.getName();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // Errors from other actions are only printed below; for user-info the Throwable
                // travels in msg.obj.
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_ERROR;
                    msg.arg2 = action;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
                t.printStackTrace();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_CANCEL;
                    msg.arg2 = action;
                    // msg.obj is the Platform here, but the cancel branch of handleMessage does
                    // not read it.
                    msg.obj = plat;
                    handler.sendMessage(msg);
                }
            }
        });
        //显示用户信息
        pf.showUser(null);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_ERROR: {

                Throwable t = (Throwable) msg.obj;
                String text = "caught error: " + t.getMessage();
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Log.e("robin", "取消");
                Toast.makeText(context, "canceled", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                // Rebuilds the Platform from its name and reads the identity the SDK stored after
                // authorization.
                final String platformName = (String) msg.obj;
                Platform platform = ShareSDK.getPlatform(context, platformName);
                PlatformDb platDB = platform.getDb();
                final String userName = platDB.getUserName();//用户名
                final String avatar = platDB.getUserIcon();//头像地址
                final String userGender = platDB.getUserGender();//性别
                // The platform's user id is what the server receives as openid.
                final String userId = platDB.getUserId();//openID
                Map<String, String> params = new HashMap<>();
                // QQ maps to 1, Wechat to 2 and any other platform to 3; the same mapping is
                // repeated before the second login.
                if (platformName.equals(QQ.NAME)) {
                    mType = 1;
                    params.put("type", "1");
                } else if (platformName.equals(Wechat.NAME)) {
                    mType = 2;
                    params.put("type", "2");
                } else {
                    mType = 3;
                    params.put("type", "3");
                }
                params.put("openid", userId);

                //login1
                NetWorkManager.sendRequest(activity, 1, "api/account/login", params
                        , new NetWorkManager.OnRequestCallBack() {
                            @Override
                            public void onOk(String response) {
                                // The data field of the login reply carries is_register; 0 means
                                // the openid has no account yet.
                                String data = GsonUtils.getStringFromJSON(response, "data");
                                int is_register = GsonUtils.getIsRegisterJSON(data);
                                //未注册时先注册再登录
                                if (is_register == 0) {
                                    Map<String, String> params1 = new HashMap<>();
                                    params1.put("type", mType + "");
                                    params1.put("openid", userId);
                                    params1.put("avatar", avatar);
                                    int sex;
                                    // Gender "m" becomes sex 1, "f" becomes 2, and anything else
                                    // becomes 0.
                                    if (userGender.equals("m")) {
                                        sex = 1;
                                    } else if (userGender.equals("f")) {
                                        sex = 2;
                                    } else {
                                        sex = 0;
                                    }
                                    params1.put("sex", sex + "");
                                    params1.put("nickname", userName);
                                    // Registers with the profile data, then on success repeats the
                                    // login with the same type and openid to obtain the session.
                                    LoginController.INSTANCE.register_account(activity, params1,
                                            new NetWorkManager.OnRequestCallBack() {
                                                @Override
                                                public void onOk(String response) {
                                                    //登录 2
                                                    Map<String, String> params2 = new HashMap<>();
                                                    if (platformName.equals(QQ.NAME)) {
                                                        mType = 1;
                                                        params2.put("type", "1");
                                                    } else if (platformName.equals(Wechat.NAME)) {
                                                        mType = 2;
                                                        params2.put("type", "2");
                                                    } else {
                                                        mType = 3;
                                                        params2.put("type", "3");
                                                    }
                                                    params2.put("openid", userId);
                                                    //login2
                                                    NetWorkManager.sendRequest(activity, 1
                                                            , "api/account/login", params2
                                                            , new NetWorkManager.OnRequestCallBack() {
                                                                @Override
                                                                public void onOk(String response) {
                                                                    UserBean bean = GsonUtils.getModelFromJson(response
                                                                            , UserBean.class);
                                                                    ToastUtil.showCenterToast("授权登录成功");
                                                                    // The user must be saved before UserHelper.login,
                                                                    // which reads it back from storage and skips
                                                                    // navigation when none is stored; type 1 sends the
                                                                    // user to MainActivity.
                                                                    UserHelper.saveCurrentUserToSP(bean);
                                                                    UserHelper.login(activity, bean.getUid(), bean.getAvatar(), 1, bean.getToken()
                                                                            , bean.getNetease_id());
                                                                }

                                                                @Override
                                                                public void onError(int code, String msg) {
                                                                    ToastUtil.showCenterToast("登录失败，请稍后重试" + msg);
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onError(int code, String msg) {
                                                    Log.e("robin", "三方注册失败" + msg);
                                                    ToastUtil.showCenterToast("注册失败，请稍后重试" + msg);
                                                }
                                            });
                                } else {
                                    //授权后已经注册并登录
                                    ToastUtil.showCenterToast("授权登录成功");
                                    // Already registered: the data object itself is the user.
                                    UserBean bean = GsonUtils.jsonToBean(data, UserBean.class);
                                    //保存信息
                                    UserHelper.saveCurrentUserToSP(bean);
                                    UserHelper.login(activity, bean.getUid(), bean.getAvatar(), 1, bean.getToken(), bean
                                            .getNetease_id());
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtil.showCenterToast("登录失败，请稍后重试" + msg);
                            }
                        });
            }
            break;
        }

        // Returning false lets Handler.handleMessage run as well, which does nothing for a plain
        // Handler.
        return false;
    }
}
