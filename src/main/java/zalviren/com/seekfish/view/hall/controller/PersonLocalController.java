/*
 * Builds the actions offered for another user in a room: a report dialog whose type spinner is
 * filled from a list fetched through ChatController, a switch to the reward-amount screen, and a
 * follow toggle. The report list and the chosen type live on the shared enum instance, so report
 * must clear the selection before each dialog, and loadReportList must fill mReportList before the
 * spinner's listener can index into it. The follow toggle reads the bean's follow_status to pick
 * the request and flips it on success, so the bean itself carries the state from one tap to the
 * next.
 */
package zalviren.com.seekfish.view.hall.controller;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.ReportTypeBean;
import zalviren.com.seekfish.bean.RoomUserBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.hall.fragment.InputAwardCountFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton, so the report list and current selection live on one shared instance; each
 * report dialog starts with no selection, and the adapter belongs to the dialog's spinner.
 */
public enum PersonLocalController {
    INSTANCE;

    /**
     * Replaced on every successful checkReportList reply that passes validation, even by null or
     * an empty list; spinner positions index into it.
     */
    private List<ReportTypeBean> mReportList;//举报列表
    private ReportTypeBean selectReportBean;//要举报的内容

    /**
     * 举报
     *  @param fragment
     * @param roomUserBean
     */
    public void report(final BaseFragment fragment, final RoomUserBean roomUserBean) {
        // The dialog is shown at once with an empty spinner; the buttons are wired afterwards on
        // the same inflated view.
        View view = View.inflate(fragment.getActivityContext(), R.layout.report_layout, null);
        final Dialog dialog = DialogUtil.ShowDialogForLayout(fragment.getActivityContext(), view);
        Spinner spinnerview = (Spinner) view.findViewById(R.id.spinner_view);
        Button ok_btn = (Button) view.findViewById(R.id.ok_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        // The list loads asynchronously; until it returns a non-empty list the spinner has no
        // adapter and nothing can be selected (a type chosen in an earlier dialog does not count).
        selectReportBean = null;
        loadReportList(spinnerview, fragment);//加载举报列表
        spinnerview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter's titles are built from mReportList in the same order, so position n
                // is always mReportList.get(n).
                selectReportBean = mReportList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until a report type has been selected; the dialog stays open,
                // and it also stays open if the request fails, with the server's message shown.
                if (ValidateUtils.isValidate(selectReportBean)) {
                    // Sends the reported user's uid and the chosen type; only the success callback
                    // closes the dialog.
                    ChatController.INSTANCE.reportAction(fragment, 2, roomUserBean.getUid(), selectReportBean, new ChatController.LoadListener() {
                        @Override
                        public void onOk(String response) {

                            ToastUtil.showCenterToast("已成功举报,谢谢您的支持");
                            dialog.dismiss();
                        }

                        @Override
                        public void onFial(int code, String message) {
                            ToastUtil.showCenterToast(message);
                        }
                    });

                }


            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 加载举报列表 的adapter
     *
     * @param spinner
     * @param fragment
     */
    private void loadReportList(final Spinner spinner, final BaseFragment fragment) {
        ChatController.INSTANCE.checkReportList(fragment, new ChatController.LoadListener() {
            @Override
            public void onOk(String response) {
                Log.e("frank", "举报列表：" + response);
                // A reply that fails validation leaves mReportList and the spinner as they were;
                // one that parses to null or an empty list overwrites mReportList but sets no
                // adapter.
                if (ValidateUtils.isValidate(response)) {
                    Type type = new TypeToken<List<ReportTypeBean>>() {
                    }.getType();

                    mReportList = GsonUtils.jsonToBeanList(response, type);

                    if (mReportList != null && mReportList.size() > 0) {
                        List<String> strList = new ArrayList<>();
                        for (ReportTypeBean bean : mReportList) {
                            strList.add(bean.getReport_title());
                        }
                        // The dropdown shows each type's report_title in list order, e.g. a
                        // three-entry reply gives rows at positions 0, 1 and 2.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(fragment.getActivityContext(), android.R.layout.simple_spinner_dropdown_item, strList);
                        spinner.setAdapter(arrayAdapter);
                    }

                }

            }

            // A failed load is ignored: the spinner stays empty, so nothing can be selected and OK
            // never sends.
            @Override
            public void onFial(int code, String message) {

            }
        });
    }

    /**
     * 赠送鱼币
     *
     * @param roomUserBean
     */
    public void sendaward(BaseFragment fragment, RoomUserBean roomUserBean) {

        // Only the user's uid is handed on; the amount screen loads the balance and sends the
        // reward itself.
        fragment.addFragment(InputAwardCountFragment.newInstance(roomUserBean.getUid()), true, false);
    }

    /**
     * 关注或取消关注
     *
     * @param roomUserBean
     * @param follow_iv
     */
    public void follwer(final BaseFragment fragment, final RoomUserBean roomUserBean, final ImageView follow_iv) {
        // The target uid is sent as a string to both the follow and the unfollow endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + roomUserBean.getUid());
        // Status 0 takes the follow request; any other value takes the unfollow one.
        if (roomUserBean.getFollow_status() == 0) {
            //关注
            NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "api/circle/addFriends", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    ToastUtil.showToast("关注成功");
                    follow_iv.setImageResource(R.mipmap.room_chat_no_follow);

                    // Flipping the bean's status after success makes the next tap take the other
                    // branch; on failure the status and the image stay as they were, and only the
                    // server's message is shown.
                    roomUserBean.setFollow_status(1);
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showCenterToast(message);
                }
            });
        } else {
            //取消关注
            NetWorkManager.sendRequest(fragment.getActivityContext(), 0, "api/circle/delFriends", params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    ToastUtil.showToast("取消关注成功");
                    follow_iv.setImageResource(R.mipmap.room_chat_follow);

                    // Back to 0, so the next tap follows again.
                    roomUserBean.setFollow_status(0);
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil.showCenterToast(message);
                }
            });
        }


    }

}
