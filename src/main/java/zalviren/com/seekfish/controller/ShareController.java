/*
 * Shares a web-page link to one of four social platforms through ShareSDK. Each public method
 * copies text, URL, title and image URL from a ShareBean into that platform's ShareParams, sets
 * the share type to web page, attaches a new ShareListener and starts the share; a null bean does
 * nothing. The outcome is shown only as a toast from the listener: a success message or a retry
 * message, while a cancel shows nothing. As an enum with one constant, INSTANCE is the single
 * shared entry point and holds no state of its own.
 */
package zalviren.com.seekfish.controller;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.bean.ShareBean;
import zalviren.com.seekfish.util.ToastUtil;

import java.util.HashMap;

public enum  ShareController {


    INSTANCE;
    /**
     * Wechat sends to a chat, while shareToWeChatMoments below posts to the moments feed; the
     * parameter setup is otherwise identical.
     */
    public void shareToWeChat(ShareBean shareBean){
        if(shareBean!=null){
            final Wechat.ShareParams spWechat = new Wechat.ShareParams();
            spWechat.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
            spWechat.setText(shareBean.getText());
            spWechat.setUrl(shareBean.getUrl());
            spWechat.setTitle(shareBean.getTitle());
            spWechat.setImageUrl(shareBean.getPic());

            // The platform is looked up by its NAME constant, and the listener is set before
            // share() so the result callbacks reach the toasts.
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(new ShareListener());
            // 执行图文分享
            wechat.share(spWechat);
        }
    }

    public void shareToWeChatMoments(ShareBean shareBean){
        if(shareBean!=null){

            final WechatMoments.ShareParams spWechatMoments = new WechatMoments.ShareParams();
            spWechatMoments.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
            spWechatMoments.setText(shareBean.getText());
            spWechatMoments.setUrl(shareBean.getUrl());
            spWechatMoments.setTitle(shareBean.getTitle());
            spWechatMoments.setImageUrl(shareBean.getPic());

            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatMoments.setPlatformActionListener(new ShareListener());
            // 执行图文分享
            wechatMoments.share(spWechatMoments);
        }
    }

    /**
     * QQ takes the link through setTitleUrl, which makes the title the hyperlink; unlike the other
     * three methods, setUrl is not called.
     */
    public void shareToQQ(ShareBean shareBean){
        if(shareBean!=null){
                final QQ.ShareParams qqShare=new QQ.ShareParams();
                qqShare.setShareType(Platform.SHARE_WEBPAGE);
                qqShare.setTitleUrl(shareBean.getUrl());  // 标题的超链接
                qqShare.setTitle(shareBean.getTitle());
                qqShare.setText(shareBean.getText());
                qqShare.setImageUrl(shareBean.getPic());

                Platform qqSharePlatFrom=ShareSDK.getPlatform(QQ.NAME);
                qqSharePlatFrom.setPlatformActionListener(new ShareListener());
                // 执行图文分享
                qqSharePlatFrom.share(qqShare);
        }
    }


    /**
     * Same web-page setup as the WeChat methods, sent to Sina Weibo.
     */
    public void shareToSinaWeibo(ShareBean shareBean){
        if(shareBean!=null){
            SinaWeibo.ShareParams sina = new SinaWeibo.ShareParams();
            sina.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
            sina.setText(shareBean.getText());
            sina.setUrl(shareBean.getUrl());
            sina.setTitle(shareBean.getTitle());
            sina.setImageUrl(shareBean.getPic());

            Platform sinaShare = ShareSDK.getPlatform(SinaWeibo.NAME);
            sinaShare.setPlatformActionListener(new ShareListener());
            // 执行图文分享
            sinaShare.share(sina);
        }
    }

    /**
     * Reports results as toasts through the application context, so it needs no activity
     * reference.
     */
    class ShareListener implements PlatformActionListener{

        int mShareType;

        public ShareListener(){

        }
        public ShareListener(int type){
            mShareType=type;
        }
        /**
         * Cancelling a share gives the user no message.
         */
        @Override
        public void onCancel(Platform arg0, int arg1) {
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            ToastUtil.showToast(MainApp.getAppContext(),"分享成功");
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            ToastUtil.showToast(MainApp.getAppContext(),"分享失败,请稍后重试");
        }
    }

}
