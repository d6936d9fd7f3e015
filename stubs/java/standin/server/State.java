// Stand-in for the app's server: the in-memory state (users, tokens, SMS codes, rooms, NIM
// channels, push queues, stored files) and the rules shared by the handlers. Every handler runs
// synchronized on the one State object.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class State {

    /** New-user gift: every new account starts with this many points and fish coins. */
    static final int START_POINT = 100;
    static final int START_YMONEY = 100;
    /** A group room holds the caller plus the four seats the room screen shows. */
    static final int GROUP_ROOM_SIZE = 5;

    /** Level table: experience a level starts at, its call rate, and (from level 10) the custom range. */
    static final int[] LEVEL_EXP = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500, 7000};
    static final int[] LEVEL_FEE = {10, 12, 15, 18, 20, 25, 30, 35, 40, 50, 60, 80};
    static final int[] LEVEL_MAX_FEE = {10, 12, 15, 18, 20, 25, 30, 35, 40, 100, 150, 200};
    static final int CUSTOM_LEVEL = 10;
    static final int CUSTOM_MIN_FEE = 10;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        long uid;
        String mobile;
        String passHash;
        int oauthType;
        String openid;
        String invitecode;
        String nickname;
        String avatar = "";
        String signature = "";
        String birthday = "";
        String coverIcon = "";
        int sex;
        int customFee;
        int exp;
        int point = START_POINT;
        int ymoney = START_YMONEY;
        int flowerGet;
        long callSeconds;
        String token;
        /** uid -> time followed (ms), in follow order. */
        LinkedHashMap<Long, Long> follows = new LinkedHashMap<Long, Long>();
        Double lat;
        Double lng;
        String heaterAddress = "";
        long heaterTime;
        long lastGroupRoom;

        String accid() {
            return "nim" + uid;
        }
    }

    static class Room {
        long id;
        int type;
        long creator;
        long tuid;
        LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        boolean open = true;
        long createTime;
        long callStart;
        long callEnd;
        long payer;
        long callee;
        int fee;
        int minutesCharged;
        int paidPoint;
        int paidYmoney;
        int endCode;
    }

    final String baseUrl;
    final Random random = new Random();
    long nextUid = 10001;
    long nextRoomId = 1001;
    int uploadSeq;

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** current token -> uid */
    final Map<String, Long> tokens = new HashMap<String, Long>();
    /** tokens replaced by a newer login of the same account */
    final Map<String, Long> replacedTokens = new HashMap<String, Long>();
    /** mobile#type -> last code sent */
    final Map<String, String> codes = new HashMap<String, String>();
    /** mobile -> {code, type}: the phone's inbox (last message) */
    final Map<String, Map<String, Object>> smsInbox = new HashMap<String, Map<String, Object>>();
    /** mobiles whose register code passed checkcode, until they register */
    final Map<String, Boolean> registerVerified = new HashMap<String, Boolean>();
    final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    final Map<Long, Long> userRoom = new HashMap<Long, Long>();
    /** NIM channel name -> member accids; the flag says whether anyone has joined yet */
    final Map<String, LinkedHashSet<String>> channels = new HashMap<String, LinkedHashSet<String>>();
    final Map<String, Boolean> channelJoined = new HashMap<String, Boolean>();
    /** alias -> queued pushes {message, extras} */
    final Map<String, List<Map<String, String>>> pushes = new HashMap<String, List<Map<String, String>>>();
    /** Qiniu upload token -> key */
    final Map<String, String> uploadTokens = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> flowers = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> reportTypes = new ArrayList<Map<String, Object>>();

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        files.put("background.png", png(90, 160, 0x1E3A5F));
        files.put("flower_1.png", png(48, 48, 0xD62839));
        files.put("flower_2.png", png(48, 48, 0xF2F2F2));
        files.put("flower_3.png", png(48, 48, 0xF4C430));
        files.put("fishcoin.png", png(48, 48, 0xE0A800));
        flowers.add(flower(1, "玫瑰", 10, 99));
        flowers.add(flower(2, "百合", 20, 99));
        flowers.add(flower(3, "郁金香", 50, 99));
        String[] titles = {"色情低俗", "政治敏感", "广告骚扰", "辱骂攻击", "其他"};
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", i + 1);
            m.put("report_title", titles[i]);
            reportTypes.add(m);
        }
    }

    private Map<String, Object> flower(int id, String name, int price, int num) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        m.put("img", baseUrl + "files/flower_" + id + ".png");
        m.put("price", price);
        m.put("num", num);
        return m;
    }

    // ---------------------------------------------------------------- users

    User newUser() {
        User u = new User();
        u.uid = nextUid++;
        u.nickname = "鱼友" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User byOpenid(int type, String openid) {
        for (User u : users.values()) {
            if (u.oauthType == type && openid != null && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    User byAccid(String accid) {
        for (User u : users.values()) {
            if (u.accid().equals(accid)) {
                return u;
            }
        }
        return null;
    }

    /** A new token for u; the one it had before now answers 40001. */
    String newToken(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            replacedTokens.put(u.token, u.uid);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.uid);
        return u.token;
    }

    int level(User u) {
        int lv = 0;
        for (int i = 0; i < LEVEL_EXP.length; i++) {
            if (u.exp >= LEVEL_EXP[i]) {
                lv = i;
            }
        }
        return lv;
    }

    boolean mayCustomise(User u) {
        return level(u) + 1 >= CUSTOM_LEVEL;
    }

    int fee(User u) {
        return mayCustomise(u) && u.customFee > 0 ? u.customFee : LEVEL_FEE[level(u)];
    }

    /** RateBean of level index i (0-based). */
    Map<String, Object> rate(int i) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        boolean custom = i + 1 >= CUSTOM_LEVEL;
        m.put("group_name", (i + 1) + "级");
        m.put("voice_fee", LEVEL_FEE[i]);
        m.put("voice_customize", custom ? "1" : "0");
        m.put("min_voice_fee", custom ? CUSTOM_MIN_FEE : LEVEL_FEE[i]);
        m.put("max_voice_fee", LEVEL_MAX_FEE[i]);
        return m;
    }

    boolean online(User u) {
        return u.token != null;
    }

    boolean follows(User a, User b) {
        return a != null && a.follows.containsKey(b.uid);
    }

    static int age(String birthday) {
        if (birthday == null || birthday.length() == 0) {
            return 0;
        }
        try {
            return Math.max(0, Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A birthday as yyyy-MM-dd from that text or from a timestamp (seconds or milliseconds). */
    static String birthday(String v) {
        v = v.trim();
        try {
            return LocalDate.parse(v).toString();
        } catch (Exception ignored) {
        }
        long n = Long.parseLong(v);
        long ms = Math.abs(n) < 5000000000L ? n * 1000 : n;
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** UserBean as the app reads it; viewer (may be null) decides is_follow, the origin decides distance. */
    Map<String, Object> userJson(User u, User viewer, Double lat, Double lng) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", u.uid);
        m.put("id", u.uid);
        m.put("netease_id", u.accid());
        m.put("avatar", u.avatar);
        m.put("nickname", u.nickname);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("age", age(u.birthday));
        m.put("signature", u.signature);
        m.put("cover_icon", u.coverIcon);
        m.put("voice_fee", fee(u));
        m.put("flower_get", u.flowerGet);
        m.put("whisper_second", (u.callSeconds + 59) / 60);
        m.put("is_follow", follows(viewer, u) ? 1 : 0);
        m.put("is_app_online", online(u) ? 1 : 0);
        m.put("heater_address", u.heaterAddress);
        m.put("last_heater_time", u.heaterTime);
        m.put("distance", lat != null && lng != null && u.lat != null ? distance(lat, lng, u.lat, u.lng) : 0);
        return m;
    }

    /** RoomUserBean */
    Map<String, Object> roomUserJson(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("accid", u.accid());
        m.put("uid", u.uid);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("follow_status", follows(viewer, u) ? 1 : 0);
        m.put("voice_fee", fee(u));
        return m;
    }

    /** RoomBean: the room and the users in it other than the viewer. */
    Map<String, Object> roomJson(Room r, User viewer) {
        Map<String, Object> room = new LinkedHashMap<String, Object>();
        int man = 0;
        int woman = 0;
        List<Object> list = new ArrayList<Object>();
        for (Long id : r.members) {
            User u = users.get(id);
            if (u.sex == 1) {
                man++;
            } else if (u.sex == 2) {
                woman++;
            }
            if (id != viewer.uid) {
                list.add(roomUserJson(u, viewer));
            }
        }
        room.put("id", r.id);
        room.put("uid", r.creator);
        room.put("type", r.type);
        room.put("voice_fee", r.fee);
        room.put("create_time", time(r.createTime));
        room.put("call_end_time", r.callEnd > 0 ? time(r.callEnd) : "");
        room.put("check_time", r.callStart > 0 ? time(r.callStart) : "");
        room.put("total_peopel", r.type == 1 ? GROUP_ROOM_SIZE : 2);
        room.put("online_peopel", r.members.size());
        room.put("sex_man", man);
        room.put("sex_woman", woman);
        room.put("status", r.open ? 1 : 0);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("room", room);
        m.put("user_list", list);
        return m;
    }

    // ---------------------------------------------------------------- money

    /** Takes amount from point first, then ymoney; all or nothing. Returns {point, ymoney} taken or null. */
    int[] pay(User u, int amount) {
        if (u.point + u.ymoney < amount) {
            return null;
        }
        int p = Math.min(u.point, amount);
        u.point -= p;
        u.ymoney -= amount - p;
        return new int[]{p, amount - p};
    }

    /**
     * Bills a running one-to-one call up to now: every started minute costs the room's fee, paid by
     * the payer (point, then ymoney) and credited to the callee as fish coins and experience. When
     * the payer can't cover a minute, what is left is taken and the call ends with 40432.
     */
    void settle(Room r, long now, boolean last) {
        if (r.callStart == 0 || r.callEnd != 0) {
            return;
        }
        long sec = (now - r.callStart) / 1000;
        int due = last ? (int) Math.max(1, (sec + 59) / 60) : (int) (sec / 60 + 1);
        User payer = users.get(r.payer);
        User callee = users.get(r.callee);
        while (r.minutesCharged < due) {
            int take = Math.min(r.fee, payer.point + payer.ymoney);
            int[] got = pay(payer, take);
            r.paidPoint += got[0];
            r.paidYmoney += got[1];
            callee.ymoney += take;
            callee.exp += take;
            r.minutesCharged++;
            if (take < r.fee) {
                r.endCode = 40432;
                endCall(r, now);
                return;
            }
        }
        if (last) {
            endCall(r, now);
        }
    }

    void endCall(Room r, long now) {
        r.callEnd = now;
        r.open = false;
        long sec = (now - r.callStart) / 1000;
        users.get(r.payer).callSeconds += sec;
        users.get(r.callee).callSeconds += sec;
    }

    /** Seconds of call the payer can still afford at the room's fee. */
    long surplus(Room r, long now) {
        User payer = users.get(r.payer);
        long sec = (now - r.callStart) / 1000;
        return (long) ((payer.point + payer.ymoney) / r.fee) * 60 + Math.max(0, r.minutesCharged * 60L - sec);
    }

    // ---------------------------------------------------------------- pushes

    void push(User to, String message, Map<String, Object> bean) {
        List<Map<String, String>> q = pushes.get(to.accid());
        if (q == null) {
            q = new ArrayList<Map<String, String>>();
            pushes.put(to.accid(), q);
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("message", message);
        m.put("extras", GSON.toJson(bean));
        q.add(m);
    }

    /** JPushMessageBean with the sender's face. */
    Map<String, Object> pushBean(User from, int type, long roomid) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("avatar", from.avatar);
        m.put("nickname", from.nickname);
        m.put("sex", from.sex);
        m.put("uid", from.uid);
        m.put("roomid", roomid);
        m.put("type", type);
        m.put("push_time", System.currentTimeMillis() / 1000);
        return m;
    }

    // ---------------------------------------------------------------- small helpers

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    static String hash(String s) {
        return hex("SHA-256", s);
    }

    private static String hex(String alg, String s) {
        try {
            byte[] d = MessageDigest.getInstance(alg).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A one-colour PNG (placeholder art served under files/). */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw);
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) {
                z.write(buf, 0, def.deflate(buf));
            }
            def.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
