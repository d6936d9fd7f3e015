/*
 * Fetches nearby users for the find screen. getNearbyFriends posts the given parameters to the
 * nearby-friends endpoint through NetWorkManager, parses a successful answer with Gson into a list
 * of UserBean and hands it to the listener's onOk, while an error code and message go unchanged to
 * onFail.
 */
package zalviren.com.seekfish.view.find.controller;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;

import java.util.List;
import java.util.Map;

public enum FindController {
    INSTANCE;

    public interface FindListener {
        void onOk(List list);

        void onFail(int errorCode, String msg);
    }
    //请求附近用户
    public void getNearbyFriends(Activity context, Map<String, String> param, final FindListener listener) {
        NetWorkManager.sendRequest(context, 0, "api/circle/nearbyFriends", param, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String result) {
                // The anonymous TypeToken subclass keeps the generic type List<UserBean> at
                // runtime, so Gson builds UserBean elements rather than plain maps.
                List<UserBean> list = GsonUtils.jsonToBeanList(result,
                        new TypeToken<List<UserBean>>() {
                        }.getType());
                listener.onOk(list);
            }

            @Override
            public void onError(int errCode, String msg) {
                listener.onFail(errCode, msg);
            }
        });
    }

}
