// Stand-in for the app's server, the part that plays the servers behind the SDK stand-ins: the SMS
// outbox (the phone's inbox), NetEase NIM login and voice channels, the JPush relay, and Qiniu
// upload tokens and file storage (served under files/).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import standin.server.State.User;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.err;
import static standin.server.StandInServer.ok;

class StubApi {

    private final State st;

    StubApi(State st) {
        this.st = st;
    }

    /** stub/sms (mobile): the last code sent to that phone, {code, type}. */
    Reply sms(Req r) {
        Map<String, Object> m = st.smsInbox.get(r.get("mobile"));
        return m == null ? err(404, "没有短信") : ok(m);
    }

    // ---------------------------------------------------------------- NIM

    /** ok when accid is a user whose current app token is token; 302 otherwise. */
    Reply nimLogin(Req r) {
        User u = st.byAccid(r.get("accid"));
        if (u == null || u.token == null || !u.token.equals(r.get("token"))) {
            return err(302, "用户名或密码错误");
        }
        return ok(null);
    }

    Reply nimCreate(Req r) {
        String ch = r.get("channel");
        if (st.channels.containsKey(ch)) {
            return err(417, "频道已存在");
        }
        st.channels.put(ch, new LinkedHashSet<String>());
        st.channelJoined.put(ch, false);
        return ok(null);
    }

    Reply nimJoin(Req r) {
        String ch = r.get("channel");
        LinkedHashSet<String> members = st.channels.get(ch);
        if (members == null) {
            return err(404, "频道不存在");
        }
        members.add(r.get("accid"));
        st.channelJoined.put(ch, true);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("members", new ArrayList<String>(members));
        return ok(m);
    }

    /** Leaves; the channel goes when its last member has left. */
    Reply nimLeave(Req r) {
        String ch = r.get("channel");
        LinkedHashSet<String> members = st.channels.get(ch);
        if (members == null) {
            return err(404, "频道不存在");
        }
        members.remove(r.get("accid"));
        if (members.isEmpty() && Boolean.TRUE.equals(st.channelJoined.get(ch))) {
            st.channels.remove(ch);
            st.channelJoined.remove(ch);
        }
        return ok(null);
    }

    Reply nimMembers(Req r) {
        LinkedHashSet<String> members = st.channels.get(r.get("channel"));
        return members == null ? err(404, "频道不存在") : ok(new ArrayList<String>(members));
    }

    // ---------------------------------------------------------------- JPush

    /** stub/push/poll (alias): the pushes queued for alias, drained. */
    Reply pushPoll(Req r) {
        List<Map<String, String>> q = st.pushes.remove(r.get("alias"));
        return ok(q == null ? new ArrayList<Map<String, String>>() : q);
    }

    // ---------------------------------------------------------------- Qiniu and files

    /** Api/Qiniu/getToken: a one-use upload token for a new key under domain. */
    Reply qiniuToken(Req r) {
        String key = "avatar/" + r.user.uid + "_" + (++st.uploadSeq) + ".jpg";
        String token = State.md5(key + System.nanoTime() + st.random.nextLong());
        st.uploadTokens.put(token, key);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("token", token);
        m.put("filename", key);
        m.put("domain", st.baseUrl + "files/");
        return ok(m);
    }

    /** stub/qiniu/upload?key=K&token=T, the file's bytes as the body. */
    Reply upload(Req r) {
        String key = r.get("key");
        if (!key.equals(st.uploadTokens.get(r.get("token")))) {
            return err(401, "上传凭证无效");
        }
        st.uploadTokens.remove(r.get("token"));
        st.files.put(key, r.body);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("key", key);
        return ok(m);
    }

    Reply file(String key) {
        byte[] b = st.files.get(key);
        Reply r = new Reply();
        if (b == null) {
            r.raw = "not found".getBytes();
            r.type = "text/plain";
            r.status = 404;
            return r;
        }
        r.raw = b;
        r.type = key.endsWith(".png") ? "image/png" : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return r;
    }
}
