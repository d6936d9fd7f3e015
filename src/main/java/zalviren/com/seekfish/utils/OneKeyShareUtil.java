/*
 * Initialises ShareSDK and fills a ShareBean with the app name and a server link. It then shows a
 * four-item chooser that passes that bean to ShareController for the picked platform.
 */
package zalviren.com.seekfish.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.sharesdk.framework.ShareSDK;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.bean.ShareBean;
import zalviren.com.seekfish.controller.ShareController;

public class OneKeyShareUtil {

    /**
     * 选择平台分享本应用：标题和文字为应用名，链接为服务器地址
     */
    public static void showShare(Context context) {
        ShareSDK.initSDK(context);
        // Declared final so the click listener can read it after showShare returns.
        final ShareBean shareBean = new ShareBean();
        shareBean.setTitle(context.getString(R.string.app_name));
        shareBean.setText(context.getString(R.string.app_name));
        // The system property seekfish.server, when set, overrides the server_url resource.
        shareBean.setUrl(System.getProperty("seekfish.server", context.getString(R.string.server_url)));
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(new String[]{"微信好友", "微信朋友圈", "QQ", "新浪微博"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index: 0 is WeChat friends, 1 is WeChat
                        // Moments and 2 is QQ, while the default covers index 3, Sina Weibo.
                        switch (which) {
                            case 0:
                                ShareController.INSTANCE.shareToWeChat(shareBean);
                                break;
                            case 1:
                                ShareController.INSTANCE.shareToWeChatMoments(shareBean);
                                break;
                            case 2:
                                ShareController.INSTANCE.shareToQQ(shareBean);
                                break;
                            default:
                                ShareController.INSTANCE.shareToSinaWeibo(shareBean);
                                break;
                        }
                    }
                }).show();
    }
}
