// Stand-in for NetEase NIM AVChat (AVChatManager): voice channels that live on the stand-in server.
// create -> stub/nim/create (417 when it exists); join -> stub/nim/join (404 when missing), then the
// observers get onJoinedChannel(200, null, null) and onCallEstablished(); while joined, a poller asks
// stub/nim/members every second and reports others' arrivals and departures (onUserJoined /
// onUserLeave(account, 0)); leave -> stub/nim/leave. The account is the one that logged in through
// AuthService. Requests run on a background thread, every callback on the main thread. No audio is
// carried: mute and speaker go to the device's AudioManager, remote mutes are only recorded.
package com.netease.nimlib.sdk.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandIn;

public class AVChatManager {

    private static final AVChatManager instance = new AVChatManager();

    public static AVChatManager getInstance() {
        return instance;
    }

    // Touched on the main thread only, except generation, which the poller reads.
    private final List<AVChatStateObserver> observers = new ArrayList<>();
    private final Set<String> remoteMuted = new HashSet<>();
    private String channel;
    private volatile int generation;

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void createChannelByName(final String name, final String extra, final AVChatCallback<AVChatChannelInfo> callback) {
        // The extra text is never sent to the server and is only echoed in the returned info,
        // whereas in the real SDK a joiner reads it back from AVChatData.
        call("stub/nim/create", params(account(), name), callback, new Done() {
            @Override
            public void run(JSONObject body) {
                callback.onSuccess(new AVChatChannelInfo(name, extra));
            }
        });
    }

    /**
     * The type and param arguments are ignored here, whereas the real SDK uses them to choose
     * audio or video and to set the channel's options.
     */
    public void joinChannelByName(final String name, AVChatType type, AVChatOptionalParam param, final AVChatCallback<AVChatData> callback) {
        final String me = account();
        call("stub/nim/join", params(me, name), callback, new Done() {
            @Override
            public void run(JSONObject body) {
                JSONObject data = body.optJSONObject("data");
                channel = name;
                int gen = ++generation;
                callback.onSuccess(new AVChatData());
                for (AVChatStateObserver o : new ArrayList<>(observers)) {
                    o.onJoinedChannel(200, null, null);
                }
                for (AVChatStateObserver o : new ArrayList<>(observers)) {
                    o.onCallEstablished();
                }
                poll(name, me, others(data.optJSONArray("members"), me), gen);
            }
        });
    }

    public void leaveChannel(final AVChatCallback<Void> callback) {
        generation++;
        final String name = channel;
        if (name == null) {
            // Not in a channel: nothing to leave.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
            return;
        }
        call("stub/nim/leave", params(account(), name), callback, new Done() {
            @Override
            public void run(JSONObject body) {
                if (name.equals(channel)) {
                    channel = null;
                }
                callback.onSuccess(null);
                for (AVChatStateObserver o : new ArrayList<>(observers)) {
                    o.onLeaveChannel();
                }
            }
        });
    }

    public void muteLocalAudio(boolean mute) {
        // This sets the device's microphone mute, which holds for every app and stays set after
        // leaving the channel, whereas the real SDK mutes only the audio this client sends.
        audio().setMicrophoneMute(mute);
    }

    public void muteRemoteAudio(String account, boolean mute) {
        if (mute) {
            remoteMuted.add(account);
        } else {
            remoteMuted.remove(account);
        }
    }

    public void setSpeaker(boolean on) {
        audio().setSpeakerphoneOn(on);
    }

    private AudioManager audio() {
        return (AudioManager) NIMClient.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private String account() {
        return NIMClient.getService(AuthService.class).getAccount();
    }

    private static Map<String, String> params(String accid, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("accid", accid);
        params.put("channel", channel);
        return params;
    }

    private static Set<String> others(JSONArray accids, String me) {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; accids != null && i < accids.length(); i++) {
            set.add(accids.optString(i));
        }
        set.remove(me);
        return set;
    }

    private interface Done {
        void run(JSONObject body);
    }

    // POSTs on a background thread; on the main thread: code 1 -> done, another code -> onFailed(code),
    // no answer -> onException.
    private static void call(final String path, final Map<String, String> params, final AVChatCallback<?> callback, final Done done) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject body = new JSONObject(StandIn.post(path, params));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = body.optInt("code");
                            if (code == 1) {
                                done.run(body);
                            } else {
                                callback.onFailed(code);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }

    // Follows the channel's members each second until the next join or leave (generation changes).
    private void poll(final String name, final String me, final Set<String> start, final int gen) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> known = start;
                Map<String, String> params = new HashMap<>();
                params.put("channel", name);
                while (gen == generation) {
                    try {
                        Thread.sleep(1000);
                        JSONObject body = new JSONObject(StandIn.post("stub/nim/members", params));
                        // A failed or non-1 answer is skipped without telling observers, so losing
                        // the server never becomes onDisconnectServer, which the real SDK reports.
                        if (body.optInt("code") != 1) {
                            continue;
                        }
                        Set<String> now = others(body.optJSONArray("data"), me);
                        final List<String> joined = new ArrayList<>(now);
                        joined.removeAll(known);
                        final List<String> left = new ArrayList<>(known);
                        left.removeAll(now);
                        known = now;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (gen != generation) {
                                    return;
                                }
                                for (String account : joined) {
                                    for (AVChatStateObserver o : new ArrayList<>(observers)) {
                                        o.onUserJoined(account);
                                    }
                                }
                                for (String account : left) {
                                    for (AVChatStateObserver o : new ArrayList<>(observers)) {
                                        o.onUserLeave(account, 0);
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // no answer this time: asked again next second
                    }
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }
}
