/*
 * Uploads a local image to Qiniu cloud storage and returns its public URL through callbacks.
 * uploadImage passes the path through ImageUtil.compressImageByPixel, then asks the app server
 * (Api/Qiniu/getToken) for an upload token, object key and domain, and hands the file at the
 * returned path to a Qiniu UploadManager; the reported URL is the domain followed by the key.
 * uploadAvatar wraps uploadImage, adapting its listener to OnUploadImageListener and logging the
 * URL. Failures of the token request, of JSON parsing or of the Qiniu upload each end in an
 * onUploadFail call with a message; an empty or null path does nothing.
 */
package zalviren.com.seekfish.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.ImageUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public enum  UploadController{


    INSTANCE;

    /**
     * A null listener is allowed: the upload still runs and only the success URL is logged.
     */
    public void uploadAvatar(Activity activity,String filePath,final OnUploadImageListener onUploadImageListener){

        uploadImage(activity, filePath, new OnUploadListener() {
            @Override
            public void onUploadOk(String url) {
                if(onUploadImageListener!=null) {
                    onUploadImageListener.onUploadImageOk(url);
                }
                Log.e("frank","上传success url:" + url);
            }

            @Override
            public void onUploadFail(String errString) {
                if(onUploadImageListener!=null) {
                    onUploadImageListener.onUploadImageFail(errString);
                }
            }
        });
    }

    public void uploadImage(Activity activity, String filePath, final OnUploadListener onUploadListener) {
         // An empty or null path returns without any callback, so a caller waiting for a result is
         // never notified.
         if(!TextUtils.isEmpty(filePath)){
             // The path conversion runs synchronously on the calling thread before the token
             // request is sent.
             final File file = new File(ImageUtil.compressImageByPixel(filePath));
             // Sent with an empty parameter map; onOk receives the raw response text that is
             // parsed below.
             NetWorkManager.sendRequest(activity, 0, "Api/Qiniu/getToken", new HashMap<String, String>(), new NetWorkManager.OnRequestCallBack() {
                 @Override
                 public void onOk(String response) {
                     Log.e("frank","获取七牛token："+response);
                     try {
                         JSONObject jsonObject = new JSONObject(response);
                         // Expects data.token, data.filename and data.domain; a missing field
                         // throws JSONException, reported to the listener as a failed upload.
                         jsonObject = jsonObject.getJSONObject("data");
                         String tokenString = jsonObject.getString("token");
                         final String key = jsonObject.getString("filename");
                         final String domain = jsonObject.getString("domain");
                         // A new UploadManager is created per upload; the null last argument
                         // passes no upload options.
                         final UploadManager uploadManager = new UploadManager();
                         uploadManager.put(file, key, tokenString,
                                 new UpCompletionHandler() {
                                     @Override
                                     public void complete(String uploadKey, ResponseInfo info, JSONObject res) {
                                         Log.e("frank","七牛上传信息："+info);
                                         if (info.isOK()) {
                                             if(onUploadListener!=null){
                                                 // The URL is plain concatenation, e.g. domain "img/"
                                                 // and key "a.jpg" give "img/a.jpg"; no slash is
                                                 // inserted between them.
                                                 onUploadListener.onUploadOk(domain + key);
                                             }
                                         } else {
                                             if(onUploadListener!=null){
                                                 onUploadListener.onUploadFail("图片上传失败");
                                             }
                                         }
                                     }
                                 }, null);
                     } catch (JSONException e) {
                         e.printStackTrace();
                         if(onUploadListener!=null){
                             onUploadListener.onUploadFail("图片上传失败");
                         }
                     }
                 }

                 @Override
                 public void onError(int code, String error) {
                     if(onUploadListener!=null){
                         onUploadListener.onUploadFail(error);
                     }
                 }
             });
         }
    }

    public interface OnUploadListener{
        void onUploadOk(String url);
        void onUploadFail(String errString);
    }

    public interface OnUploadImageListener{
        void onUploadImageOk(String url);
        void onUploadImageFail(String errString);
    }
}
