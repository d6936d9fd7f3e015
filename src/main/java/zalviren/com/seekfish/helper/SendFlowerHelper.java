/*
 * Shows a bottom-sheet dialog for gifting flowers to a user in a chat channel, then checks the
 * balance and sends the gift through the server. sendFlower inflates the layout and opens the
 * dialog. It then starts the wallet-balance and flower-list requests without waiting for either,
 * and wires the minus, plus and send buttons. The static flowerCount, mFlowerAdapter and dialog
 * fields are shared by those listeners and by sendFlowerCheck and executeSendFlower, so only one
 * picker is tracked at a time. Sending re-reads the balance first, then posts the gift, closes the
 * picker and resets the count to 1.
 */
package zalviren.com.seekfish.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.FlowerBean;
import zalviren.com.seekfish.bean.WalletBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.hall.adapter.GridViewAdapter;
import zalviren.com.seekfish.view.hall.controller.ChatController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赠送鲜花操作
 */

public class SendFlowerHelper {
    /**
     * Chosen quantity shared by every listener of the current picker; the minus button keeps it at
     * least 1, the plus button caps it at the selected flower's getNum(), and it is reset to 1 on
     * cancel and after a send.
     */
    private static int flowerCount = 1;
    /**
     * Assigned only when the flower-list request returns a valid list; the plus and send handlers
     * read the current selection from it.
     */
    private static GridViewAdapter mFlowerAdapter;

    /**
     * Holds the picker's views so the listeners reach all of them through one captured reference.
     */
    static class ViewHolder {
        public GridView gridView;
        public TextView goldtv;
        public TextView count_tv;
        public TextView send_tv;
        public ImageView reduce_iv;
        public ImageView add_iv;

        ViewHolder(View view) {
            gridView = (GridView) view.findViewById(R.id.grid);
            goldtv = (TextView) view.findViewById(R.id.fish_gold_tv);
            count_tv = (TextView) view.findViewById(R.id.select_flower_count_tv);
            send_tv = (TextView) view.findViewById(R.id.send_tv);
            reduce_iv = (ImageView) view.findViewById(R.id.reduce_flower_count_iv);
            add_iv = (ImageView) view.findViewById(R.id.add_flower_count_iv);
        }
    }

    /**
     * The most recently shown picker dialog; executeSendFlower dismisses it before posting the
     * gift.
     */
    private static Dialog dialog;

    public static void sendFlower(final Activity context, final long tuid, final int channel_type, final long channel_type_id) {

        View view = View.inflate(context, R.layout.send_flower_layout, null);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // A holder is built and attached only when the inflated view has none yet.
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        dialog = DialogUtil.showBottomDialogLayout(context, view);
        // Cancelling resets the count so the next picker starts at 1.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //关闭后重置
                flowerCount = 1;
            }
        });
        // Final copy so the anonymous listeners below can capture the holder.
        final SendFlowerHelper.ViewHolder finalViewHolder = viewHolder;
        final Map<String, String> params = new HashMap<>();

        //查询余额
        NetWorkManager.sendRequest(context, 0, "api/user/wallet", params
                , new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        WalletBean bean = GsonUtils.getModelFromJson(response, WalletBean.class);
                        int ponit = bean.getPoint();
                        int ymoney = bean.getYmoney();
                        // The int addition runs before the string concatenation, so point 30 and
                        // ymoney 20 display as "50"; a failed request leaves the text unchanged
                        // because onError is empty.
                        finalViewHolder.goldtv.setText(ponit + ymoney + "");
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
        //数量--
        finalViewHolder.reduce_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floor of 1: at count 1 the click does nothing.
                if (flowerCount != 1) {
                    flowerCount--;
                    finalViewHolder.count_tv.setText(flowerCount + "");
                }
            }
        });
        //数量++
        finalViewHolder.add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no flower selected the click is ignored.
                if (ValidateUtils.isValidate(mFlowerAdapter.getSelectedFlower())) {
                    // Capped by the selected flower's getNum(); with num 3, clicks raise the count
                    // from 1 to 2 to 3, and the next click only shows the toast.
                    if (flowerCount >= mFlowerAdapter.getSelectedFlower().getNum()) {
                        ToastUtil.showCenterToast("数量上限");
                    } else {
                        flowerCount++;
                        finalViewHolder.count_tv.setText(flowerCount + "");
                    }
                }
            }
        });
        //赠送
        finalViewHolder.send_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection and balance are checked before anything is sent.
                sendFlowerCheck(context, tuid, channel_type, channel_type_id);
            }
        });

        //查询鲜花列表
        NetWorkManager.sendRequest(context, 0, "api/public/getFlower", new HashMap<String, String>()
                , new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        Log.e("robin", "鲜花列表：" + response);
                        List<FlowerBean> list = GsonUtils.jsonToBeanList(response, new TypeToken<List<FlowerBean>>() {
                        }.getType());
                        // An invalid list leaves the grid without an adapter and mFlowerAdapter as
                        // it was before this request.
                        if (ValidateUtils.isValidate(list)) {
                            mFlowerAdapter = new GridViewAdapter(context, list, new GridViewAdapter.IsCheckedFlowerListener() {
                                @Override
                                public void ischecked(boolean ischecked) {
                                    // Selecting a flower redisplays the current count and switches
                                    // both buttons to their enabled images; deselection changes
                                    // nothing here.
                                    if (ischecked) {
                                        finalViewHolder.count_tv.setText(flowerCount + "");
                                        //加号可用
                                        finalViewHolder.add_iv.setClickable(true);
                                        finalViewHolder.add_iv.setImageResource(R.mipmap.add_flower_enable);
                                        //减号可用
                                        finalViewHolder.reduce_iv.setClickable(true);
                                        finalViewHolder.reduce_iv.setImageResource(R.mipmap.reduce_flower_enable);
                                    }
                                }
                            });
                            finalViewHolder.gridView.setAdapter(mFlowerAdapter);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    /**
     * 1判断余额是否可以支付本次赠送，2赠送 3成功
     */
    private static void sendFlowerCheck(final Activity context, final long tuid, final int channel_type, final long channel_type_id) {
        final FlowerBean flowerBean = mFlowerAdapter.getSelectedFlower();

        if (ValidateUtils.isValidate(flowerBean)) {
            // Total cost is unit price times count, e.g. price 5 and count 3 give 15.
            final int sendFlowerPrice = flowerBean.getPrice() * flowerCount;
            // Captured now so the asynchronous balance check sends the count seen at click time,
            // even if flowerCount changes before the reply.
            final int sendCount = flowerCount;
            ChatController.INSTANCE.checkFishGold(context, new ChatController.LoadListener() {
                @Override
                public void onOk(String response) {
                    WalletBean bean = GsonUtils.getModelFromJson(response, WalletBean.class);
                    int ponit = bean.getPoint();
                    int ymoney = bean.getYmoney();
                    // Point and ymoney are pooled: with 8 + 4 = 12 available, a cost of 15 shows
                    // the recharge toast and sends nothing.
                    if (sendFlowerPrice > ponit + ymoney) {
                        ToastUtil.showCenterToast("鱼币不足，请充值");
                    } else {
                        executeSendFlower(context, tuid, channel_type, channel_type_id, flowerBean.getId(), sendCount);
                    }
                }

                @Override
                public void onFial(int code, String msg) {
                    ToastUtil.showCenterToast("赠送失败" + code + msg);
                }
            });
        } else {
            //没有选择鲜花
            ToastUtil.showCenterToast("没有有选择鲜花，不能送出");
        }
    }

    /**
     * 执行赠送鲜花
     *
     * @param tuid            要送鲜花的用户ID
     * @param flowerId        鲜花ID
     * @param flowerCount     鲜花数量
     */
    private static void executeSendFlower(Activity context, long tuid, int channel_type, long channel_type_id, long flowerId, int flowerCount) {
        Log.e("robin", "执行赠送鲜花");
        // Closes the picker through the static field; further down this method declares a local
        // dialog of the same name for its progress indicator.
        dialog.dismiss();
        //关闭后重置
        SendFlowerHelper.flowerCount = 1;
        final Map<String, String> params = new HashMap<>();
        // Every value is sent as a decimal string.
        params.put("tuid", tuid + "");
        params.put("channel_type", channel_type + "");
        params.put("channel_type_id", channel_type_id + "");
        params.put("flower_id", flowerId + "");
        params.put("number", flowerCount + "");
        // This progress dialog is closed on both success and error.
        final Dialog dialog = DialogUtil.ShowLoadProgress(context);

        NetWorkManager.sendRequest(context, 0, "Api/Chatroom/sendFlower", params
                , new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        //赠送成功
                        ToastUtil.showCenterToast("赠送成功");
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dialog.dismiss();
                        ToastUtil.showCenterToast("赠送失败" + code + msg);
                    }
                });
    }

}
