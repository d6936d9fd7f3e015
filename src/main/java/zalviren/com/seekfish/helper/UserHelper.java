/*
 * Keeps the signed-in user's state in Settings: uid, token, chat id, the user serialized as JSON,
 * and a background URL. login stores the session values and reloads the saved user. When a saved
 * user exists, it sets the global request token, logs into chat, sets the push alias and opens the
 * next screen. Callers must call saveCurrentUserToSP before login, because login reads the user
 * back from storage.
 */
package zalviren.com.seekfish.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.chat.ChatManager;
import zalviren.com.seekfish.controller.JpushSettingController;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.RegisterUserInfoActivity;

public class UserHelper {
  public static final String KEY_LOGIN_UID="current_login_uid";
  public static final String KEY_USER_TOKEN="current_user_token";
  public static final String KEY_USER_NETEASE_ID="key_user_netease_id";
  /**
   * Cache set by login and read by onLoginSuccess for the chat and push ids.
   */
  private static UserBean userBean=null;

  public static long getCurrentUid(){
    // Returns 0 when no uid is stored.
    return Settings.getLong(KEY_LOGIN_UID, 0);
  }

  public static String getCurrentAvatar(){
    // Returns null when the stored user does not pass validation.
    return ValidateUtils.isValidate(getCurrentUserFromSP()) ?getCurrentUserFromSP().getAvatar():null;
  }

  public static void saveCurrentUserToSP(UserBean bean){
    Settings.setString("current_user_info", GsonUtils.serializedToJson(bean));

  }
  public static void saveCurrentBackground(String url){
    Settings.setString("current_background_url", url);
  }
  public static String getCurrentBackground(){
    return Settings.getString("current_background_url", "");
  }

  public static UserBean getCurrentUserFromSP(){
    // Deserializes the JSON written by saveCurrentUserToSP, passing an empty string when nothing
    // is saved.
    return GsonUtils.deSerializedFromJson(Settings.getString("current_user_info", ""), UserBean.class);
  }


  /**
   * @param token 用户token
   */
  public static void login(Activity context,long uid,String avatar,int type,String token,String netease_id){
    Log.e("robin","登录获得信息："+uid+":"+avatar+":"+netease_id);
    Settings.setLong(KEY_LOGIN_UID,uid);
    Settings.setString(KEY_USER_TOKEN,token);
    Settings.setString(KEY_USER_NETEASE_ID,netease_id);
    // Navigation happens only when a saved user exists; otherwise login stores the values and
    // returns silently.
    userBean = getCurrentUserFromSP();
    if(userBean!=null)
      UserHelper.onLoginSuccess(context,type);
  }


  public static boolean isLogin(){
    // Logged in means a valid stored token and a stored user that deserializes to non-null.
    return ValidateUtils.isValidate(Settings.getString(KEY_USER_TOKEN,""))&& UserHelper.getCurrentUserFromSP()!=null;
  }

    /**
     * 登录成功后：登录网易聊天室，设置极光别名，然后跳转页面
     */
  private static void onLoginSuccess(Activity context,int type) {
    if(context==null)
      return;
    // Copies the token just stored by login into the global request token.
    NetWorkManager.token = Settings.getString(KEY_USER_TOKEN,"");  //全局token
    // Chat login uses the netease id and token from the saved user JSON, not the arguments given
    // to login.
    ChatManager.INSTANCE.login(userBean.getNetease_id(),userBean.getToken()); //网易id,请求网易聊天室token
    JpushSettingController.INSTANCE.jpushSetAliasAndTag(context,userBean.getNetease_id());//极光别名

    // Type 1 opens MainActivity and any other type opens RegisterUserInfoActivity; finish() then
    // closes the calling screen.
    if(type==1){
      Intent intent = new Intent(context,MainActivity.class);
      context.startActivity(intent);
      context.finish();
    }else{
      Log.e("robin","注册成功 登录跳转");
      Intent intent = new Intent(context,RegisterUserInfoActivity.class);
      context.startActivity(intent);
      context.finish();
    }
  }



}
