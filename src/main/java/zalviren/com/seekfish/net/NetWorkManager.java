/*
 * Sends form-encoded POSTs on a pool of daemon threads and reports back on the main thread.
 * sendRequest copies the params, signs type 0 requests with the shared static token, runs post on
 * the pool and parses the JSON code and msg, then calls onOk only for code 1 and onError for
 * anything else. Signing has two steps: getSignature builds the sorted key=value string, and
 * getSign hashes it.
 */
package zalviren.com.seekfish.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.MainApp;
import zalviren.com.seekfish.R;
import zalviren.com.seekfish.event.RequestErrorEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用服务器的 HTTP 请求：表单 POST 到 服务器地址 + path，回调在主线程。
 * 服务器地址取系统属性 seekfish.server，没有时取字符串资源 server_url。
 */
public class NetWorkManager {

    /**
     * 登录后的 token，type 0 的请求都带上它
     */
    public static String token = "";

    /**
     * A cached pool makes a new thread when every thread is busy and reuses idle ones; each thread
     * is a daemon named NetWorkManager.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NetWorkManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param type 0：登录后的请求，加 token、timestamp 和 sign；1：参数原样发送
     */
    public static void sendRequest(Context context, int type, String path, Map<String, String> params,
                                   final OnRequestCallBack callBack) {
        // 服务器地址从应用的 Context 读，调用方传来的 Context 可能已离开界面
        final String url = System.getProperty("seekfish.server",
                MainApp.getAppContext().getString(R.string.server_url)) + path;
        // 在调用线程上复制参数，调用方之后改自己的 Map 不影响这次请求
        final Map<String, String> p = new HashMap<>(params);
        // Token and timestamp go into the map before signing, so both are covered by the sign;
        // sign itself is put in last, and getSignature skips it anyway.
        if (type == 0) {
            p.put("token", token);
            p.put("timestamp", System.currentTimeMillis() + "");
            // Example: params {b=2, a=1} give a=1&b=2&timestamp=...&token=... (keys sorted, values
            // raw), and the MD5 hex of that string becomes sign.
            p.put("sign", getSign(getSignature(p, 0)));
        }
        // A Handler on the main looper, so the callbacks run on the UI thread whatever thread
        // called sendRequest.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                int code;
                String msg;
                try {
                    body = post(url, p);
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when code is missing, so such a reply goes to onError with
                    // code 0.
                    code = json.optInt("code");
                    msg = json.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    body = null;
                    code = -1;
                    msg = "网络异常";
                }
                final String response = body;
                final int resultCode = code;
                final String resultMsg = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 1 counts as success; the callback gets the whole raw body to
                        // parse itself.
                        if (resultCode == 1) {
                            callBack.onOk(response);
                        } else {
                            // The event is posted before onError, so app-wide subscribers see the
                            // ended login even if this callback ignores it.
                            if (resultCode == 40001) {
                                // 账号在别处登录
                                EventBus.getDefault().post(new RequestErrorEvent(1));
                            }
                            callBack.onError(resultCode, resultMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the params as key=value pairs with &, URL-encoding each side as UTF-8, and returns the
     * reply body decoded as UTF-8; a null value makes URLEncoder throw, which ends up as code -1.
     */
    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] data = form.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take 10 seconds and reading 30; passing either limit throws and ends
            // up as code -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 待签名串：按 key 升序，跳过 sign，拼成 key=value&key=value（值不编码）
     */
    public static String getSignature(Map<String, String> params, int type) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts the keys in natural String order, so the same params always give the same
        // string whatever order the HashMap iterates in.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * 签名：UTF-8 字节的 MD5，小写十六进制
     */
    public static String getSign(String s) {
        try {
            // Always 32 hex characters: each of the 16 digest bytes gives two digits, and & 0xff
            // maps it into 0..255, so byte -1 prints as ff.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each request exactly one of these runs, on the main thread.
     */
    public interface OnRequestCallBack {
        void onOk(String response);

        void onError(int code, String error);
    }
}
