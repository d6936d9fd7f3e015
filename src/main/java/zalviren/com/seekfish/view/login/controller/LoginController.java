/*
 * Sends the account requests of the login flow through NetWorkManager.sendRequest: phone
 * registration check, registration, login, code sending and checking, password recovery, profile
 * edit and logout. Several methods clear and refill one shared map, mParams, so each such call
 * reuses the map the previous one filled; register_account and login send the caller's map
 * instead. A successful login also starts a background-image request and stores the user locally.
 * loginOut clears the stored session and returns to LoginActivity only after the server accepts
 * the logout. Results reach callers through NetWorkManager.OnRequestCallBack or, for login,
 * through LoginListener.
 */
package zalviren.com.seekfish.view.login.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.chat.ChatManager;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.hall.controller.ChatController;
import zalviren.com.seekfish.view.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-element enum, so INSTANCE is the one controller every caller shares, together with its
 * mParams map.
 */
public enum LoginController {

    INSTANCE;
    /**
     * Cleared at the start of each method that fills it, so keys from the previous request, such
     * as password and code from findPassword, are not sent with the next one.
     */
    private Map<String,String> mParams;
    /**
     * Passed as the type of sendcode and checkcode; a fragment uses the same constant for both
     * calls, e.g. RegisterFragment sends and checks with REGISTER_MOBILE_CODE, which is 1.
     */
    public final static int REGISTER_MOBILE_CODE = 0x01;
    public final static int FIND_PASSWORD_CODE = 0x02;
    public final static int THIRD_PARTY_BOUND_CODE = 0x03;
    LoginController(){
        mParams = new HashMap<>();
    }

    /**
     * 检测手机号码是否被注册
     * @param baseActivity
     * @param phone
     */
    public void check_account(BaseActivity baseActivity, String phone, NetWorkManager.OnRequestCallBack callBack){
        mParams.clear();
        mParams.put("mobile",phone);
        NetWorkManager.sendRequest(baseActivity, 1, "api/account/checkUser",mParams,callBack);
    }

    /**
     * 注册
     * @param activity
     * @param params
     * @param callBack
     */
    public void register_account(Context activity, Map<String,String> params,   NetWorkManager.OnRequestCallBack callBack){
        // Sends the caller's map as given; mParams is not touched, so a registration neither
        // disturbs nor depends on its contents.
        NetWorkManager.sendRequest(activity, 1, "api/account/register",params,callBack);
    }

    /**
     * 手机或第三方登录
     * @param context
     */
    public void login(Activity context, int loginType, Map<String,String> params, LoginListener loginListener){

        NetWorkManager.sendRequest(context, 1, "api/account/login",params,new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("dev_log", "response:登录返回信息");

                // Started inside the login success path but not awaited: the user below is parsed
                // and stored at once, and this request's result is saved whenever it arrives, with
                // errors ignored.
                NetWorkManager.sendRequest(context, 1, "Api/Public/getBackgroundImg",new HashMap<String, String>(),new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        Log.e("dev_log","背景信息：" + response);
                        String url = GsonUtils.getStringFromJsonData(response,"background");
                        // Only a URL that passes ValidateUtils is saved, so an empty or missing
                        // background leaves the previously saved one in place.
                        if (ValidateUtils.isValidate(url)){
                            UserHelper.saveCurrentBackground(url);
                        }
                    }

                    @Override
                    public void onError(int code, String str) {

                    }
                } );

                UserBean userBean = (UserBean) GsonUtils.getModelFromJson(response,UserBean.class);
                // The listener runs before the user is written to storage and before
                // UserHelper.login is called, so code in onLoginOk runs ahead of those two steps.
                loginListener.onLoginOk(userBean);
                UserHelper.saveCurrentUserToSP(userBean);
                UserHelper.login(context,userBean.getUid(),userBean.getAvatar(),loginType,userBean.getToken(),userBean.getNetease_id());

            }

            @Override
            public void onError(int code, String str) {

                // The server's code and message reach the listener unchanged; nothing is stored on
                // failure.
                loginListener.onLoginFail(code,str);

            }
        });
    }


    /**
     * 找回密码
     *
     * @param activity
     * @param phone
     * @param pwd
     * @param code
     * @param callBack
     */
    public void findPassword(final Activity activity, String phone, String pwd, String code,
                             NetWorkManager.OnRequestCallBack callBack){
        mParams.clear();
        mParams.put("mobile", phone);
        mParams.put("password", pwd);
        mParams.put("code", code);
        NetWorkManager.sendRequest(activity, 1, "api/public/sendcode", mParams, callBack);
    }

    /**
     * 验证码申请
     * @param baseActivity
     * @param type  1：注册用户 2：找回密码 3：第三方登录绑定手机号
     * @param phone
     * @param callBack
     */
    public void sendcode(BaseActivity baseActivity, int type, String phone,  NetWorkManager.OnRequestCallBack callBack){
        mParams.clear();
        mParams.put("mobile",phone);
        // The type is sent as a decimal string, e.g. FIND_PASSWORD_CODE becomes "2".
        mParams.put("type","" + type);
        NetWorkManager.sendRequest(baseActivity, 1, "api/public/sendcode",mParams,callBack);
    }

    /**
     * Sends phone, code and type; the fragments call it with the same type constant they used in
     * sendcode.
     */
    public void checkcode(BaseActivity baseActivity, int type, String phone, String code,  NetWorkManager.OnRequestCallBack callBack){
        mParams.clear();
        mParams.put("mobile",phone);
        mParams.put("code",code);
        mParams.put("type", "" + type);
        NetWorkManager.sendRequest(baseActivity, 1, "api/public/checkcode",mParams,callBack);
    }

    public void setRegisterUserInfo(BaseActivity baseActivity, UserBean userBean,  NetWorkManager.OnRequestCallBack callBack){
        mParams.clear();
        Log.e("dev_log","个人信息：" + mParams.toString());

        // Each field is added only when it passes ValidateUtils, and sex only when it is above 0,
        // so a sex of 0 is left out of the request instead of being sent as "0".
        if (ValidateUtils.isValidate(userBean.getNickname())){
            mParams.put("nickname",userBean.getNickname());
        }
        if (ValidateUtils.isValidate(userBean.getSignature())){
            mParams.put("signature",userBean.getSignature());
        }
        if (ValidateUtils.isValidate(userBean.getAvatar())){
            mParams.put("avatar",userBean.getAvatar());
        }
        if (ValidateUtils.isValidate(userBean.getSex()) && userBean.getSex() > 0){
            mParams.put("sex","" + userBean.getSex());
        }
        if (ValidateUtils.isValidate(userBean.getBirthday())){
            mParams.put("birthday",userBean.getBirthday());
        }
//        添加个人空间 背景
        if (ValidateUtils.isValidate(userBean.getCover_icon())){
            mParams.put("cover_icon",userBean.getCover_icon());
        }
        NetWorkManager.sendRequest(baseActivity, 0, "api/user/infoEdit",mParams,callBack);
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public void loginOut(final Activity context) {
        // The chat-room flag is read before the request and reset to false at once, so it stays
        // cleared even if the logout request fails.
        if (Settings.getBoolean("is_room_chating", false)) {
            ChatController.INSTANCE.outChatRoom(context);
        }
        Settings.setBoolean("is_room_chating", false);
        NetWorkManager.sendRequest(context, 0, "api/user/loginOut", new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                // Clears the stored uid to 0 and each token and chat account to an empty string,
                // then the in-memory token and the chat session, before LoginActivity is started.
                Settings.setLong("current_login_uid", 0L);
                Settings.setString("current_user_token", "");
                Settings.setString("key_user_netease_id","");
                Settings.setString("netease_chat_account","");
                Settings.setString("netease_chat_token","");
                NetWorkManager.token = "";
                ChatManager.INSTANCE.logout();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                context.finish();
            }

            @Override
            public void onError(int code, String str) {
                // On failure the stored session is left as it was; only the server's message is
                // shown.
                ToastUtil.showToast(context,str);
            }
        });

    }

    /**
     * login calls onLoginOk from the request's success path and onLoginFail from its error path.
     */
    public interface LoginListener{
        void onLoginOk(UserBean userBean);
        void onLoginFail(int code,String str);
    }
}
