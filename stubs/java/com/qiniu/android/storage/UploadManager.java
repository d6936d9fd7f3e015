// Stand-in for Qiniu Android SDK (UploadManager): put reads the file and POSTs its bytes to the stand-in
// server's storage (stub/qiniu/upload?key=..&token=..; it accepts only a token that Api/Qiniu/getToken
// issued for that key and then serves the file at files/<key>) on a background thread, and calls the
// handler on the main thread with the server's data as the response JSON.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import standin.StandIn;

public final class UploadManager {

    /** options: the real UploadOptions; the app passes null and the stand-in uses none. */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler, Object options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    FileInputStream in = new FileInputStream(file);
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) != -1; ) {
                        bytes.write(b, 0, n);
                    }
                    in.close();
                    JSONObject body = new JSONObject(StandIn.postBytes("stub/qiniu/upload?key=" + URLEncoder.encode(key, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8"), bytes.toByteArray()));
                    int code = body.optInt("code");
                    info = code == 1 ? new ResponseInfo(200, null) : new ResponseInfo(code, body.optString("msg"));
                    response = body.optJSONObject("data");
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject json = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, result, json);
                    }
                });
            }
        }).start();
    }
}
