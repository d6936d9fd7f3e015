package zalviren.com.seekfish.view.hall.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.ReportTypeBean;
import zalviren.com.seekfish.chat.CallController;
import zalviren.com.seekfish.chat.impl.OutSessionMultiRoomImpl;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.SdkUtil;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.hall.fragment.PersonCallOffFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs as a singleton that wraps NetWorkManager.sendRequest calls for chat rooms, wallet, reports,
 * room info, heartbeat and invite refusal, plus a hang-up confirmation dialog. Most requests pass
 * the server JSON or error straight to a LoadListener. Room entry and exit also update the
 * "is_room_chating" setting. In the hang-up flows, callOff shows the dialog first, and the caller
 * then wires its button. A click dismisses the dialog and leaves the CallController session. The
 * server exit request then runs whether or not leaving the session succeeded.
 */
public enum ChatController {
    INSTANCE;

    /**
     * onFial receives the code and message that NetWorkManager reports on error.
     */
    public interface LoadListener {
        void onOk(String json);

        void onFial(int code, String msg);
    }

    /**
     * The flag is set true only on success. On failure it is left as it was and the listener gets
     * the error.
     */
    public void goinRoom(Context context, String roomid, final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("roomid", roomid);
        NetWorkManager.sendRequest(context, 0, "Api/Chatroom/goinRoom", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                Settings.setBoolean("is_room_chating", true);
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code, msg);
            }
        });
    }

    //退出聊天室
    public void outChatRoom(Context context) {
        // There is no callback, so callers learn nothing about the result. Only the setting and
        // the log change.
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(context, 0, "Api/Chatroom/outRoom", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                Log.e("devlog", "11111");
                Log.e("devlog", "退出匹配房间成功 = " + json);
                Settings.setBoolean("is_room_chating", false);
            }

            @Override
            public void onError(int code, String msg) {
                //退出匹配房间错误
                if(code == 20205){
                    // Only code 20205 clears the flag, and any other error leaves it unchanged.
                    Settings.setBoolean("is_room_chating", false);
                }
                Log.e("devlog", "退出匹配房间错误 = " + code+":"+msg);
            }
        });
    }

    /**
     * This variant never clears the flag on error, unlike the one above, and forwards every error
     * to the listener.
     */
    public void outChatRoom(Context context, final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(context, 0, "Api/Chatroom/outRoom", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {

                Log.e("devlog", "退出匹配房间成功 = " + json);
                Settings.setBoolean("is_room_chating", false);
                listener.onOk(json);

            }

            @Override
            public void onError(int code, String msg) {
                //退出匹配房间错误
                Log.e("devlog", "退出匹配房间错误 = " + code+":"+msg);
                listener.onFial(code,msg);
            }
        });
    }

    /**
     * On success it pushes PersonCallOffFragment built from the server JSON, code, nickname and
     * avatar. On error it only logs, so no hang-up fragment appears.
     */
    public void outPersonChatRoom(final BaseFragment fragment, final int personCallOffType, final int code, final String nickName, final String avatar) {
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(fragment.getActivity(), 0, "Api/Chatroom/outRoom", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {

                Log.e("devlog", "退出个人匹配房间成功 = " + json);
                Settings.setBoolean("is_room_chating", false);
                fragment.addFragment(PersonCallOffFragment.newInstance(personCallOffType, json,code,  nickName, avatar),true);
            }

            @Override
            public void onError(int code, String msg) {
                //退出匹配房间错误
                Log.e("devlog", "退出个人匹配房间错误 = " + code+":"+msg);
            }
        });
    }

    public void callOffPerson(final BaseFragment baseFragment, final int personCallOffType, final String nickName, final String avatar) {
        // callOff has already shown the dialog when it returns. This method only attaches the
        // button action.
        final ChatController.DialogBean dialogBean = callOff(baseFragment,"确定要挂断当前聊天吗","确定退出");

        dialogBean.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBean.dialog.dismiss();
                // Both outcomes call outPersonChatRoom with code -1, so the server exit is
                // attempted even if leaving the session fails.
                CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {
                    @Override
                    public void onOk() {
                        Log.e("devlog","退出房间5");
                        outPersonChatRoom(baseFragment, personCallOffType, -1, nickName, avatar);
                    }

                    @Override
                    public void onFailed(int code) {
                        outPersonChatRoom(baseFragment, personCallOffType, -1, nickName, avatar);
                    }
                });

            }
        });
    }

    /**
     * This is the group-room version of the hang-up flow. Either session result sends the exit
     * request, finishes the activity and opens MainActivity.
     */
    public void callOffRoom(final BaseFragment baseFragment) {
        final ChatController.DialogBean dialogBean = callOff(baseFragment,"是否确定退出当前群聊","确定退出");

        dialogBean.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBean.dialog.dismiss();
                CallController.INSTANCE.outSessionMultiRoom(new OutSessionMultiRoomImpl() {

                    @Override
                    public void onOk() {
                        // outChatRoom runs asynchronously. finish and starting MainActivity happen
                        // right away, without waiting for its response.
                        ChatController.INSTANCE.outChatRoom(baseFragment.getActivity());

                        baseFragment.getActivity().finish();

                        Intent intent1 = new Intent(baseFragment.getActivity(), MainActivity.class);
                        baseFragment.getActivity().startActivity(intent1);
                    }

                    @Override
                    public void onFailed(int code) {
                        outChatRoom(baseFragment.getActivity());
                        baseFragment.getActivity().finish();
                        Intent intent1 = new Intent(baseFragment.getActivity(), MainActivity.class);
                        baseFragment.getActivity().startActivity(intent1);

                    }
                });
            }
        });
    }

    /**
     * Pairs the shown dialog with its button, so the caller can attach the click action and
     * dismiss the dialog.
     */
    class DialogBean{
        Dialog dialog;
        Button button;
    }

    /**
     * The text is concatenated with "", so a null message or button label is displayed as "null".
     */
    public DialogBean callOff(final BaseFragment fragment, String msg, String btnText) {
        DialogBean bean = new DialogBean();
        Dialog dialog = new Dialog(fragment.getActivityContext());
        final View view = View.inflate(fragment.getActivityContext(), R.layout.call_off_layout, null);
        Button btn = (Button) view.findViewById(R.id.call_off_btn);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(msg+"");
        btn.setText(btnText+"");

        // Android requires requestWindowFeature before the content view is set, which is why it
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialog.setContentView(view);
        dialogWindow.setGravity(Gravity.CENTER);
        // The dialog is a fixed 300 by 300 dp square, converted to pixels for the current screen
        // by SdkUtil.
        lp.width = SdkUtil.dp2px(fragment.getActivityContext(), 300); // 宽度
        lp.height = SdkUtil.dp2px(fragment.getActivityContext(), 300); // 高度
        dialogWindow.setAttributes(lp);
        dialog.show();

        bean.dialog = dialog;
        bean.button = btn;
        return bean;
    }

    /**
     * Requests the wallet endpoint and hands the raw JSON or error to the listener without parsing
     * it.
     */
    public void checkFishGold(Activity context, final LoadListener listener){
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(context, 0, "api/user/wallet", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
            }
        });

    }


    public void checkReportList(BaseFragment fragment, final LoadListener listener){
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(fragment.getActivity(), 0, "api/public/reportType", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
            }
        });
    }

    /**
     * Every value is sent as a string. The bean must not be null, since both its id and its title
     * are read to build the params.
     */
    public void reportAction(BaseFragment fragment, int channel_type, long channel_type_id, ReportTypeBean bean,final LoadListener loadListener){
        Map<String, String> params = new HashMap<>();
        params.put("channel_type",channel_type+"");
        params.put("channel_type_id",channel_type_id+"");
        params.put("type",bean.getId()+"");
        params.put("content",bean.getReport_title()+"");
        NetWorkManager.sendRequest(fragment.getActivity(), 0, "api/public/reportAction", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                loadListener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                loadListener.onFial(code,msg);
            }
        });
    }


    /**
     * This uses getActivityContext, where the report methods use getActivity; both pass the JSON
     * through unchanged.
     */
    public void getCurrRoom(BaseFragment fragment,final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "Api/Chatroom/getCurrRoom", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
            }
        });
    }

    /**
     * The accid is the only parameter. The response JSON goes to the listener unparsed.
     */
    public void getUserInfo(BaseFragment fragment, String accid,final LoadListener listener){
        Map<String, String> params = new HashMap<>();
        params.put("accid",accid);
        NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "api/chatroom/getRoomUserInfo", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
            }
        });
    }


    /**
     * Errors are both forwarded to the listener and logged. Success passes the JSON on unchanged.
     */
    public void requestHeaterChat(Context context, final ChatController.LoadListener listener){
        Map<String, String> params = new HashMap<>();
        NetWorkManager.sendRequest(context, 0, "api/heater/chat", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
                Log.e("devlog","房间心跳失败"+code+msg);
            }
        });
    }

    /**
     * The tuid is sent along with the fixed type value "4", and the result is handed to the
     * listener.
     */
    public void refuseInvite(Context context, String tuid, final LoadListener listener){
        Map<String, String> params = new HashMap<>();
        params.put("tuid",tuid);
        params.put("type","4");
        NetWorkManager.sendRequest(context, 0, "api/chatroom/siliaoReceipt", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String json) {
                listener.onOk(json);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFial(code,msg);
            }
        });
    }
}
