// Stand-in for the app's server (and for the servers behind the NIM, JPush, Qiniu and SMS
// stand-ins): a plain JDK HTTP server on 127.0.0.1 with in-memory state and no persistence.
//
// Envelope: every API answer is JSON {"code":1,"msg":"ok","data":...}; any other code is an error.
// Paths are matched case-insensitively, leading slash stripped; parameters come from the query
// string and the form-encoded (UTF-8) POST body.
// Calls made while logged in (the app's type-0 calls) carry token, timestamp and sign: an unknown
// or logged-out token answers 40000 "请先登录", a token replaced by a newer login of the same
// account 40001 "账号在别处登录", a wrong sign (lowercase MD5 of the params other than sign,
// sorted by key, joined as key=value with &) 40003 "签名错误".
// New-user gift: every new account starts with 100 points (point) and 100 fish coins (ymoney);
// there is no top-up. Calls cost the callee's rate per started minute, flowers price x number,
// both paid from point first, then ymoney.
// Run: main starts on port 8686 (or args[0]); tests call start(0) for a free port.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    /** One request: its path (lower case, no leading slash), parameters, raw body and caller. */
    static class Req {
        String path;
        Map<String, String> params = new LinkedHashMap<String, String>();
        byte[] body;
        State.User user;

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return get(k).length() > 0;
        }

        long num(String k, long def) {
            try {
                return Long.parseLong(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** One answer: an envelope, or raw bytes (files). */
    static class Reply {
        int code;
        String msg;
        Object data;
        byte[] raw;
        String type;
        int status = 200;
    }

    static Reply ok(Object data) {
        Reply r = new Reply();
        r.code = 1;
        r.msg = "ok";
        r.data = data;
        return r;
    }

    static Reply err(int code, String msg) {
        Reply r = new Reply();
        r.code = code;
        r.msg = msg;
        return r;
    }

    /** Paths the app calls before it has a token (NetWorkManager type 1). */
    private static final String[] OPEN_PATHS = {"api/account/checkuser", "api/account/register", "api/account/login",
            "api/public/sendcode", "api/public/checkcode", "api/public/getbackgroundimg"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final AccountApi accounts;
    private final RoomApi roomApi;
    private final StubApi stubs;

    private StandInServer(int port) throws Exception {
        // Replies go out at once (TCP_NODELAY); without it each small reply waits ~40 ms for a delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        state = new State("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        accounts = new AccountApi(state);
        roomApi = new RoomApi(state);
        stubs = new StubApi(state);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("stand-in server at " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            Req req = read(ex);
            synchronized (state) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = err(500, "服务器错误");
        }
        try {
            byte[] out;
            if (reply.raw != null) {
                out = reply.raw;
                ex.getResponseHeaders().set("Content-Type", reply.type);
            } else {
                Map<String, Object> env = new LinkedHashMap<String, Object>();
                env.put("code", reply.code);
                env.put("msg", reply.msg);
                env.put("data", reply.data == null ? new LinkedHashMap<String, Object>() : reply.data);
                out = State.GSON.toJson(env).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws Exception {
        Req req = new Req();
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        req.path = path;
        form(ex.getRequestURI().getRawQuery(), req.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        req.body = buf.toByteArray();
        if (!path.toLowerCase().equals("stub/qiniu/upload")) {
            form(new String(req.body, "UTF-8"), req.params);
        }
        return req;
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req req) {
        String path = req.path.toLowerCase();
        if (path.startsWith("files/")) {
            return stubs.file(req.path.substring("files/".length()));
        }
        if (path.startsWith("stub/")) {
            switch (path) {
                case "stub/sms": return stubs.sms(req);
                case "stub/nim/login": return stubs.nimLogin(req);
                case "stub/nim/create": return stubs.nimCreate(req);
                case "stub/nim/join": return stubs.nimJoin(req);
                case "stub/nim/leave": return stubs.nimLeave(req);
                case "stub/nim/members": return stubs.nimMembers(req);
                case "stub/push/poll": return stubs.pushPoll(req);
                case "stub/qiniu/upload": return stubs.upload(req);
                default: return err(404, "没有这个接口");
            }
        }
        boolean open = false;
        for (String o : OPEN_PATHS) {
            open |= o.equals(path);
        }
        if (!open) {
            Reply denied = checkToken(req);
            if (denied != null) {
                return denied;
            }
        }
        switch (path) {
            case "api/account/checkuser": return accounts.checkUser(req);
            case "api/public/sendcode": return accounts.sendcode(req);
            case "api/public/checkcode": return accounts.checkcode(req);
            case "api/account/register": return accounts.register(req);
            case "api/account/login": return accounts.login(req);
            case "api/public/getbackgroundimg": return accounts.background(req);
            case "api/user/loginout": return accounts.loginOut(req);
            case "api/user/getuserinfo": return accounts.getUserInfo(req);
            case "api/user/infoedit": return accounts.infoEdit(req);
            case "api/user/voiceinfo": return accounts.voiceInfo(req);
            case "api/public/usergroup": return accounts.userGroup(req);
            case "api/user/editvoice": return accounts.editVoice(req);
            case "api/user/wallet": return accounts.wallet(req);
            case "api/user/feedback": return accounts.feedback(req);
            case "api/circle/usercenter": return accounts.userCenter(req);
            case "api/circle/friends": return accounts.friends(req);
            case "api/circle/newfriends": return accounts.newFriends(req);
            case "api/circle/addfriends": return accounts.addFriend(req);
            case "api/circle/delfriends": return accounts.delFriend(req);
            case "api/heater/connect": return accounts.heaterConnect(req);
            case "api/circle/nearbyfriends": return accounts.nearby(req);
            case "api/public/reporttype": return accounts.reportType(req);
            case "api/public/reportaction": return accounts.reportAction(req);
            case "api/qiniu/gettoken": return stubs.qiniuToken(req);
            case "api/chatroom/match": return roomApi.match(req);
            case "api/chatroom/getcurrroom": return roomApi.currRoom(req);
            case "api/chatroom/goinroom": return roomApi.goinRoom(req);
            case "api/chatroom/outroom": return roomApi.outRoom(req);
            case "api/heater/chat": return roomApi.heartbeat(req);
            case "api/chatroom/getroomuserinfo": return roomApi.roomUserInfo(req);
            case "api/chatroom/siliaoreceipt": return roomApi.receipt(req);
            case "api/public/getflower": return roomApi.flowers(req);
            case "api/chatroom/sendflower": return roomApi.sendFlower(req);
            case "api/chatroom/sendreward": return roomApi.sendReward(req);
            default: return err(404, "没有这个接口");
        }
    }

    /** Token (40000 / 40001) then sign (40003); sets req.user. */
    private Reply checkToken(Req req) {
        String token = req.get("token");
        Long uid = state.tokens.get(token);
        if (uid == null) {
            return state.replacedTokens.containsKey(token) ? err(40001, "账号在别处登录") : err(40000, "请先登录");
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>(req.params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!State.md5(sb.toString()).equals(req.params.get("sign"))) {
            return err(40003, "签名错误");
        }
        req.user = state.users.get(uid);
        return null;
    }
}
