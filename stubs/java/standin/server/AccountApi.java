// Stand-in for the app's server: accounts, SMS codes, profiles, call rate, wallet, follows,
// nearby search, feedback and reports.
//
// SMS codes: sendcode (mobile, type) keeps a random 6-digit code per mobile and type and puts it in
// the phone's inbox (stub/sms). Type 1 (register) is refused for a registered number, type 2 (find
// password) needs a registered number, type 3 (bind phone) has no condition. checkcode matches the
// last code of that type and leaves it in place; a passed type-1 check lets that mobile register
// once. sendcode without type (mobile, password, code) is the find-password reset: it takes the
// type-2 code.
// Levels come from experience (State.LEVEL_EXP; a callee earns 1 point of experience per coin a
// call brings); from level 10 a user may set a custom call rate.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.State.User;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.err;
import static standin.server.StandInServer.ok;

/**
 * Each handler takes a parsed request and answers with ok or err, reading and changing the one
 * State it was built with; the handlers that touch r.user need a request that carries a logged-in
 * user.
 */
class AccountApi {

    /**
     * Shared store of users, tokens, SMS codes, inboxes, feedback and reports.
     */
    private final State st;

    AccountApi(State st) {
        this.st = st;
    }

    // ---------------------------------------------------------------- accounts and codes

    Reply checkUser(Req r) {
        // Only an unused number gets ok; a number that is already taken gets 40011.
        if (!r.has("mobile")) {
            return err(40010, "请输入手机号码");
        }
        return st.byMobile(r.get("mobile")) != null ? err(40011, "该手机号码已注册") : ok(null);
    }

    Reply sendcode(Req r) {
        String mobile = r.get("mobile");
        if (mobile.length() == 0) {
            return err(40010, "请输入手机号码");
        }
        // The find-password reset carries code and password instead of asking for a new code.
        if (!r.has("type")) {
            return findPassword(r);
        }
        int type = (int) r.num("type", 0);
        User u = st.byMobile(mobile);
        if (type == 1 && u != null) {
            return err(40011, "该手机号码已注册");
        }
        if (type == 2 && u == null) {
            return err(40012, "该手机号码未注册");
        }
        // Types outside 1 to 3 are refused only here, after the two registration checks, which
        // can't match them.
        if (type < 1 || type > 3) {
            return err(40010, "参数错误");
        }
        // nextInt(1000000) gives 0 to 999999 and %06d pads it, so 4217 becomes "004217"; a new
        // code for the same mobile and type replaces the old one under the key mobile#type.
        String code = String.format("%06d", st.random.nextInt(1000000));
        st.codes.put(mobile + "#" + type, code);
        Map<String, Object> sms = new LinkedHashMap<String, Object>();
        sms.put("code", code);
        sms.put("type", type);
        // The inbox keeps one message per mobile, so a later code of any type overwrites the
        // earlier one.
        st.smsInbox.put(mobile, sms);
        return ok(null);
    }

    Reply checkcode(Req r) {
        String mobile = r.get("mobile");
        String type = r.get("type");
        // The type is used as sent, so "1" finds the key mobile#1 that sendcode wrote; the code is
        // never removed here, so it can be checked again.
        String code = st.codes.get(mobile + "#" + type);
        if (code == null || !code.equals(r.get("code"))) {
            return err(40013, "验证码错误");
        }
        // Only a passed register check marks the mobile; register consumes the mark.
        if (type.equals("1")) {
            st.registerVerified.put(mobile, true);
        }
        return ok(null);
    }

    private Reply findPassword(Req r) {
        String mobile = r.get("mobile");
        User u = st.byMobile(mobile);
        if (u == null) {
            return err(40012, "该手机号码未注册");
        }
        // Only a type-2 code opens a reset; codes sent with type 1 or 3 don't.
        String code = st.codes.get(mobile + "#2");
        if (code == null || !code.equals(r.get("code"))) {
            return err(40013, "验证码错误");
        }
        if (!r.has("password")) {
            return err(40010, "密码不能为空");
        }
        // The code is dropped only after every check passes, so a wrong code or a missing password
        // leaves it usable, and a finished reset can't be replayed.
        st.codes.remove(mobile + "#2");
        u.passHash = State.hash(r.get("password"));
        return ok(null);
    }

    Reply register(Req r) {
        // An openid request is an OAuth sign-up with no SMS check and no password; the pair of
        // type and openid identifies the account and must be new.
        if (r.has("openid")) {
            int type = (int) r.num("type", 0);
            if (type < 1 || type > 3) {
                return err(40010, "参数错误");
            }
            if (st.byOpenid(type, r.get("openid")) != null) {
                return err(40011, "该账号已注册");
            }
            User u = st.newUser();
            u.oauthType = type;
            u.openid = r.get("openid");
            u.avatar = r.get("avatar");
            u.sex = (int) r.num("sex", 0);
            // Without a nickname the user keeps whatever newUser set.
            if (r.has("nickname")) {
                u.nickname = r.get("nickname");
            }
            return ok(null);
        }
        String mobile = r.get("mobile");
        if (mobile.length() == 0 || !r.has("password")) {
            return err(40010, "手机号码和密码不能为空");
        }
        if (st.byMobile(mobile) != null) {
            return err(40011, "该手机号码已注册");
        }
        // The remove both tests and consumes the mark from checkcode, so one passed type-1 check
        // allows one registration; without it the reply is 40013.
        if (st.registerVerified.remove(mobile) == null) {
            return err(40013, "请先验证手机号码");
        }
        // Dropping the type-1 code stops checkcode from marking the mobile again with the same
        // code.
        st.codes.remove(mobile + "#1");
        User u = st.newUser();
        u.mobile = mobile;
        u.passHash = State.hash(r.get("password"));
        // The invite code is stored as sent, with no check.
        u.invitecode = r.get("invitecode");
        return ok(null);
    }

    Reply login(Req r) {
        User u;
        if (r.has("openid")) {
            u = st.byOpenid((int) r.num("type", 0), r.get("openid"));
            // An unknown openid is no error: ok with is_register 0 tells the caller to register
            // that account first.
            if (u == null) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("is_register", 0);
                return ok(m);
            }
        } else {
            u = st.byMobile(r.get("mobile"));
            if (u == null) {
                return err(40012, "该手机号码未注册");
            }
            // A user with no password hash, such as an OAuth account, always fails here.
            if (u.passHash == null || !u.passHash.equals(State.hash(r.get("password")))) {
                return err(40014, "密码错误");
            }
        }
        String token = st.newToken(u);
        // The reply is the full profile plus the new token and is_register 1.
        Map<String, Object> m = st.userJson(u, null, null, null);
        m.put("token", token);
        m.put("is_register", 1);
        return ok(m);
    }

    Reply loginOut(Req r) {
        // The token is dropped from the lookup map and cleared on the user.
        st.tokens.remove(r.user.token);
        r.user.token = null;
        return ok(null);
    }

    Reply background(Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("background", st.baseUrl + "files/background.png");
        return ok(m);
    }

    // ---------------------------------------------------------------- profile, rate, wallet

    Reply getUserInfo(Req r) {
        // Own profile: no viewer, and distance is measured from the user's own last heartbeat
        // position.
        return ok(st.userJson(r.user, null, r.user.lat, r.user.lng));
    }

    /**
     * A field changes only when it is sent and differs from the stored value; if nothing changes
     * the reply is 40002, so resending the same profile is an error.
     */
    Reply infoEdit(Req r) {
        User u = r.user;
        boolean changed = false;
        if (r.has("nickname") && !r.get("nickname").equals(u.nickname)) {
            u.nickname = r.get("nickname");
            changed = true;
        }
        // Signature is tested only by whether params holds the key, unlike the other fields, which
        // use has.
        if (r.params.containsKey("signature") && !r.get("signature").equals(u.signature)) {
            u.signature = r.get("signature");
            changed = true;
        }
        if (r.has("avatar") && !r.get("avatar").equals(u.avatar)) {
            u.avatar = r.get("avatar");
            changed = true;
        }
        if (r.has("cover_icon") && !r.get("cover_icon").equals(u.coverIcon)) {
            u.coverIcon = r.get("cover_icon");
            changed = true;
        }
        // Sex is validated only when it differs: anything but 1 or 2 gives 40010 and the method
        // stops there, though the fields assigned above stay changed.
        if (r.has("sex") && r.num("sex", 0) != u.sex) {
            int sex = (int) r.num("sex", 0);
            if (sex != 1 && sex != 2) {
                return err(40010, "性别不正确");
            }
            u.sex = sex;
            changed = true;
        }
        if (r.has("birthday")) {
            String b;
            try {
                // State.birthday normalises the text, and any exception it throws becomes a 40010
                // reply.
                b = State.birthday(r.get("birthday"));
            } catch (Exception e) {
                return err(40010, "生日格式不正确");
            }
            if (!b.equals(u.birthday)) {
                u.birthday = b;
                changed = true;
            }
        }
        return changed ? ok(null) : err(40002, "未修改内容");
    }

    Reply voiceInfo(Req r) {
        // The rate table for the user's level, plus voice_fee, the fee State.fee works out for
        // this user.
        Map<String, Object> m = st.rate(st.level(r.user));
        m.put("voice_fee", st.fee(r.user));
        return ok(m);
    }

    Reply userGroup(Req r) {
        List<Object> list = new ArrayList<Object>();
        // One entry per level index; LEVEL_EXP must be at least as long as LEVEL_FEE, or this
        // throws.
        for (int i = 0; i < State.LEVEL_FEE.length; i++) {
            Map<String, Object> m = st.rate(i);
            m.put("exp", State.LEVEL_EXP[i]);
            list.add(m);
        }
        return ok(list);
    }

    Reply editVoice(Req r) {
        User u = r.user;
        if (!st.mayCustomise(u)) {
            return err(40002, "等级" + State.CUSTOM_LEVEL + "级及以上才可以自定义通话费率");
        }
        // Both bounds are inclusive, and the upper one depends on the user's current level.
        int max = State.LEVEL_MAX_FEE[st.level(u)];
        long fee = r.num("voice_fee", -1);
        if (fee < State.CUSTOM_MIN_FEE || fee > max) {
            return err(40010, "通话费率应在" + State.CUSTOM_MIN_FEE + "到" + max + "之间");
        }
        u.customFee = (int) fee;
        return ok(null);
    }

    Reply wallet(Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ymoney", r.user.ymoney);
        m.put("point", r.user.point);
        return ok(m);
    }

    Reply feedback(Req r) {
        if (!r.has("feedback_content")) {
            return err(40010, "反馈内容不能为空");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", r.user.uid);
        m.put("content", r.get("feedback_content"));
        m.put("time", State.time(System.currentTimeMillis()));
        st.feedbacks.add(m);
        return ok(null);
    }

    Reply reportType(Req r) {
        return ok(st.reportTypes);
    }

    Reply reportAction(Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", r.user.uid);
        m.put("channel_type", r.get("channel_type"));
        m.put("channel_type_id", r.get("channel_type_id"));
        m.put("type", r.get("type"));
        m.put("content", r.get("content"));
        m.put("time", State.time(System.currentTimeMillis()));
        st.reports.add(m);
        return ok(null);
    }

    // ---------------------------------------------------------------- people

    Reply userCenter(Req r) {
        // A missing uid reads as 0; distance is measured from the viewer's last heartbeat
        // position.
        User u = st.users.get(r.num("uid", 0));
        if (u == null) {
            return err(40004, "用户不存在");
        }
        return ok(st.userJson(u, r.user, r.user.lat, r.user.lng));
    }

    /** The people I follow, latest first, filtered by nickname (keywords). */
    Reply friends(Req r) {
        List<User> list = new ArrayList<User>();
        for (Long id : r.user.follows.keySet()) {
            User u = st.users.get(id);
            // keywords match any case-sensitive substring of the nickname.
            if (!r.has("keywords") || u.nickname.contains(r.get("keywords"))) {
                list.add(u);
            }
        }
        Collections.reverse(list);
        // Paging applies after filtering and reversing.
        return ok(page(r, list));
    }

    /** People to follow: everyone I don't follow yet, newest account first, not me. */
    Reply newFriends(Req r) {
        List<User> list = new ArrayList<User>();
        for (User u : st.users.values()) {
            // Identity comparison with the request's own User object excludes the caller.
            if (u != r.user && !r.user.follows.containsKey(u.uid)) {
                list.add(u);
            }
        }
        Collections.reverse(list);
        return ok(page(r, list));
    }

    Reply addFriend(Req r) {
        User u = st.users.get(r.num("uid", 0));
        if (u == null) {
            return err(40004, "用户不存在");
        }
        if (u == r.user) {
            return err(40010, "不能关注自己");
        }
        // A second follow of the same user gives 40006, and the follow time is left as it was.
        if (r.user.follows.containsKey(u.uid)) {
            return err(40006, "已经关注过了");
        }
        // The value is the follow time in milliseconds.
        r.user.follows.put(u.uid, System.currentTimeMillis());
        return ok(null);
    }

    Reply delFriend(Req r) {
        // remove gives null when the uid isn't followed, and a missing uid reads as 0.
        if (r.user.follows.remove(r.num("uid", 0)) == null) {
            return err(40007, "没有关注该用户");
        }
        return ok(null);
    }

    /** Location heartbeat: keeps position, time and an address text for nearby search. */
    Reply heaterConnect(Req r) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lng = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            return err(40010, "位置不正确");
        }
        r.user.lat = lat;
        r.user.lng = lng;
        // Seconds, not milliseconds, unlike follow times.
        r.user.heaterTime = System.currentTimeMillis() / 1000;
        // For example, lat 31.2304 and lng -121.4737 become "北纬31.230, 西经121.474".
        r.user.heaterAddress = String.format("%s%.3f, %s%.3f", lat >= 0 ? "北纬" : "南纬", Math.abs(lat), lng >= 0 ? "东经" : "西经", Math.abs(lng));
        return ok(null);
    }

    /** Nearby means within this distance (metres). */
    static final int NEARBY_METRES = 100000;

    /** Users with a known position within NEARBY_METRES, nearest first (metres), not me. */
    Reply nearby(Req r) {
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lng = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            return err(40010, "位置不正确");
        }
        List<User> list = new ArrayList<User>();
        for (User u : st.users.values()) {
            // Users who never sent a heartbeat have a null lat and are skipped; a distance of
            // exactly NEARBY_METRES still counts.
            if (u != r.user && u.lat != null && State.distance(lat, lng, u.lat, u.lng) <= NEARBY_METRES) {
                list.add(u);
            }
        }
        // Collections.sort is stable, so users at equal distance keep the st.users order; the
        // distance is recomputed on each comparison.
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Integer.compare(State.distance(lat, lng, a.lat, a.lng), State.distance(lat, lng, b.lat, b.lng));
            }
        });
        List<Object> out = new ArrayList<Object>();
        // Distances are taken from the coordinates in this request, not from the caller's stored
        // position.
        for (User u : pageOf(r, list)) {
            out.add(st.userJson(u, r.user, lat, lng));
        }
        return ok(out);
    }

    private List<Object> page(Req r, List<User> list) {
        List<Object> out = new ArrayList<Object>();
        for (User u : pageOf(r, list)) {
            out.add(st.userJson(u, r.user, r.user.lat, r.user.lng));
        }
        return out;
    }

    /** page counts from 1; pagesize defaults to 10. */
    private static List<User> pageOf(Req r, List<User> list) {
        // Values below 1 become 1. With 25 users and pagesize 10, page 3 gives from 20 to 25, so 5
        // entries, and page 4 gives from 25, an empty list.
        int size = (int) Math.max(1, r.num("pagesize", 10));
        int page = (int) Math.max(1, r.num("page", 1));
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }
}
