// Stand-in for JPush (JPushInterface): keeps the alias and tags; while an alias is set, a daemon thread
// asks the stand-in server's push relay (stub/push/poll with the alias) every 2 s and delivers each queued
// message as the broadcast the real SDK sends: ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE and EXTRA_EXTRA
// (the extras JSON), to this app's package, sent on the main thread. Setting the alias to "" stops it.
// As with the real SDK, the alias stays bound to the device across starts (kept in the app's
// SharedPreferences "jpush_standin"; init takes it up again).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StandIn;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static volatile Context context;
    private static String alias = "";
    private static Set<String> tags = new HashSet<>();
    private static Thread poller;

    public static void init(Context c) {
        context = c.getApplicationContext();
        setAliasAndTags(c, prefs().getString("alias", ""), null, null);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    // The real SDK counts sessions with these; the stand-in has nothing to count for.
    public static void onResume(Context c) {
    }

    public static void onPause(Context c) {
    }

    /** A null alias or null tags leave that part as it was, as in the real SDK. */
    public static void setAliasAndTags(Context c, String newAlias, Set<String> newTags, final TagAliasCallback callback) {
        context = c.getApplicationContext();
        final String a;
        final Set<String> t;
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
                prefs().edit().putString("alias", newAlias).apply();
            }
            if (newTags != null) {
                tags = newTags;
            }
            a = alias;
            t = tags;
            if (poller == null && !alias.isEmpty()) {
                poller = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        poll();
                    }
                });
                poller.setDaemon(true);
                poller.start();
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, a, t);
                }
            });
        }
    }

    private static void poll() {
        while (true) {
            Map<String, String> params = new HashMap<>();
            synchronized (JPushInterface.class) {
                if (alias.isEmpty()) {
                    poller = null;
                    return;
                }
                params.put("alias", alias);
            }
            try {
                JSONArray messages = new JSONObject(StandIn.post("stub/push/poll", params)).optJSONArray("data");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    deliver(m.optString("message"), m.optString("extras"));
                }
            } catch (Exception e) {
                // no answer this time: asked again in 2 s
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                synchronized (JPushInterface.class) {
                    poller = null;
                }
                return;
            }
        }
    }

    private static void deliver(final String message, final String extras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                intent.putExtra(EXTRA_MESSAGE, message);
                intent.putExtra(EXTRA_EXTRA, extras);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        });
    }
}
