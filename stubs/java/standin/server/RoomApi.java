// Stand-in for the app's server: rooms, matching, one-to-one call billing, flowers and rewards.
//
// match type 1: join the first open group room with a free seat (up to State.GROUP_ROOM_SIZE
//   users; not the one the caller left last), or open a new one.
// match type 2 ("fate"): refused with 40303 when the caller can't pay one minute at the lowest
//   rate; otherwise pairs with a waiting type-2 user who has opened the room's NIM channel and whose
//   rate the caller can pay for a minute (the caller pays, the waiting user is the callee), or
//   opens a waiting room.
// match type 3 (tuid): the caller must be able to pay a minute at tuid's rate (40303); opens a
//   room and pushes an invite (101) to tuid, who joins with goinRoom.
// A room's user_list lists the users other than the caller; an empty list means the caller is the
// first and opens the NIM channel (named by the room id). 40205: the caller is in a room already.
// A one-to-one call starts when the second user is in; every started minute costs the callee's
// rate, billed on each heartbeat (api/heater/chat) and at outRoom, and ends with 40432 when the
// payer can't pay a minute. The first to leave ends the call and closes the room.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.State.Room;
import standin.server.State.User;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.err;
import static standin.server.StandInServer.ok;

class RoomApi {

    private final State st;

    RoomApi(State st) {
        this.st = st;
    }

    /** The open room the user is in, or null; a closed one is left behind here. */
    private Room currentOpen(User u) {
        Room r = current(u);
        if (r != null && !r.open) {
            leave(u, r);
            return null;
        }
        return r;
    }

    private Room current(User u) {
        Long id = st.userRoom.get(u.uid);
        return id == null ? null : st.rooms.get(id);
    }

    private Room newRoom(int type, User creator) {
        Room r = new Room();
        r.id = st.nextRoomId++;
        r.type = type;
        r.creator = creator.uid;
        r.createTime = System.currentTimeMillis();
        r.fee = st.fee(creator);
        st.rooms.put(r.id, r);
        enter(creator, r);
        return r;
    }

    private void enter(User u, Room r) {
        r.members.add(u.uid);
        st.userRoom.put(u.uid, r.id);
    }

    private void leave(User u, Room r) {
        r.members.remove(u.uid);
        st.userRoom.remove(u.uid);
        if (r.type == 1) {
            u.lastGroupRoom = r.id;
        }
        if (r.members.isEmpty() || r.type != 1) {
            r.open = false;
        }
    }

    /** The second user is in: the call starts, the joiner pays (type 2) or the inviter does (type 3). */
    private void startCall(Room r, User joiner) {
        User creator = st.users.get(r.creator);
        r.payer = r.type == 3 ? creator.uid : joiner.uid;
        r.callee = r.type == 3 ? joiner.uid : creator.uid;
        r.fee = st.fee(st.users.get(r.callee));
        r.callStart = System.currentTimeMillis();
    }

    private int lowestFee() {
        int min = Integer.MAX_VALUE;
        for (int f : State.LEVEL_FEE) {
            min = Math.min(min, f);
        }
        return Math.min(min, State.CUSTOM_MIN_FEE);
    }

    Reply match(Req req) {
        User me = req.user;
        int type = (int) req.num("type", 0);
        if (type < 1 || type > 3) {
            return err(40010, "参数错误");
        }
        if (currentOpen(me) != null) {
            return err(40205, "您已在房间中");
        }
        int money = me.point + me.ymoney;
        if (type == 1) {
            for (Room r : st.rooms.values()) {
                if (r.type == 1 && r.open && r.members.size() < State.GROUP_ROOM_SIZE && r.id != me.lastGroupRoom) {
                    enter(me, r);
                    return ok(st.roomJson(r, me));
                }
            }
            return ok(st.roomJson(newRoom(1, me), me));
        }
        if (type == 2) {
            if (money < lowestFee()) {
                return err(40303, "鱼币不足");
            }
            for (Room r : st.rooms.values()) {
                if (r.type == 2 && r.open && r.members.size() == 1 && r.callStart == 0
                        && st.channels.containsKey(String.valueOf(r.id))
                        && money >= st.fee(st.users.get(r.creator))) {
                    enter(me, r);
                    startCall(r, me);
                    return ok(st.roomJson(r, me));
                }
            }
            return ok(st.roomJson(newRoom(2, me), me));
        }
        User to = st.users.get(req.num("tuid", 0));
        if (to == null) {
            return err(40004, "用户不存在");
        }
        if (to == me) {
            return err(40010, "不能邀请自己");
        }
        if (money < st.fee(to)) {
            return err(40303, "鱼币不足");
        }
        Room r = newRoom(3, me);
        r.tuid = to.uid;
        r.fee = st.fee(to);
        st.push(to, me.nickname + "邀请你进入私聊", st.pushBean(me, 101, r.id));
        return ok(st.roomJson(r, me));
    }

    Reply currRoom(Req req) {
        Room r = current(req.user);
        if (r == null) {
            return err(20205, "您不在房间中");
        }
        if (!r.open) {
            return err(40404, "聊天室已关闭");
        }
        return ok(st.roomJson(r, req.user));
    }

    Reply goinRoom(Req req) {
        User me = req.user;
        Room r = st.rooms.get(req.num("roomid", 0));
        if (r == null || !r.open) {
            return err(40404, "聊天室已关闭");
        }
        Room now = currentOpen(me);
        if (now == r) {
            return ok(st.roomJson(r, me));
        }
        if (now != null) {
            return err(40205, "您已在房间中");
        }
        if (r.type == 3 && r.tuid != me.uid) {
            return err(40010, "没有受到邀请");
        }
        if (r.members.size() >= (r.type == 1 ? State.GROUP_ROOM_SIZE : 2)) {
            return err(40010, "房间已满");
        }
        enter(me, r);
        if (r.type != 1) {
            startCall(r, me);
        }
        return ok(st.roomJson(r, me));
    }

    Reply outRoom(Req req) {
        User me = req.user;
        Room r = current(me);
        if (r == null) {
            return err(20205, "您不在房间中");
        }
        long now = System.currentTimeMillis();
        st.settle(r, now, true);
        leave(me, r);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        boolean payer = r.payer == me.uid;
        boolean callee = r.callee == me.uid;
        int paid = r.paidPoint + r.paidYmoney;
        m.put("consume_ymoney", payer ? r.paidYmoney : 0);
        m.put("consume_point", payer ? r.paidPoint : 0);
        m.put("get_exp", callee ? paid : 0);
        m.put("get_ymoney", callee ? paid : 0);
        m.put("uid", r.creator);
        m.put("call_second", r.callStart > 0 ? (Math.max(r.callEnd, r.callStart) - r.callStart) / 1000 : 0);
        return ok(m);
    }

    /** Call heartbeat: bills the call so far and tells how long the payer can still pay. */
    Reply heartbeat(Req req) {
        Room r = current(req.user);
        if (r == null) {
            return err(20205, "您不在房间中");
        }
        long now = System.currentTimeMillis();
        st.settle(r, now, false);
        if (r.endCode == 40432) {
            return err(40432, "鱼币不足");
        }
        if (!r.open) {
            return err(40404, "聊天室已关闭");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("surplus_time", r.callStart > 0 ? st.surplus(r, now) : 0);
        return ok(m);
    }

    Reply roomUserInfo(Req req) {
        User u = st.byAccid(req.get("accid"));
        if (u == null) {
            return err(40004, "用户不存在");
        }
        return ok(st.roomUserJson(u, req.user));
    }

    /** Answer to an invite; type 4 refuses it and tells the inviter (1114). */
    Reply receipt(Req req) {
        User inviter = st.users.get(req.num("tuid", 0));
        if (inviter == null) {
            return err(40004, "用户不存在");
        }
        if (req.num("type", 0) == 4) {
            Room r = current(inviter);
            st.push(inviter, req.user.nickname + "拒绝了你的私聊邀请",
                    st.pushBean(req.user, 1114, r != null && r.tuid == req.user.uid ? r.id : 0));
        }
        return ok(null);
    }

    Reply flowers(Req req) {
        return ok(st.flowers);
    }

    Reply sendFlower(Req req) {
        User me = req.user;
        User to = st.users.get(req.num("tuid", 0));
        if (to == null) {
            return err(40004, "用户不存在");
        }
        Map<String, Object> flower = null;
        for (Map<String, Object> f : st.flowers) {
            if (String.valueOf(f.get("id")).equals(req.get("flower_id"))) {
                flower = f;
            }
        }
        long number = req.num("number", 0);
        if (flower == null || number < 1 || number > (Integer) flower.get("num")) {
            return err(40010, "参数错误");
        }
        if (st.pay(me, (int) number * (Integer) flower.get("price")) == null) {
            return err(40303, "鱼币不足");
        }
        to.flowerGet += number;
        int channelType = (int) req.num("channel_type", 0);
        long channelId = req.num("channel_type_id", 0);
        Room room = st.rooms.get(channelId);
        if (channelType == 1 && room != null) {
            Map<String, Object> bean = st.pushBean(me, 1111, room.id);
            bean.put("channel_type_id", room.id);
            bean.put("channel_type_text", "送给" + to.nickname + number + "朵" + flower.get("name"));
            bean.put("channel_type_img", flower.get("img"));
            bean.put("channel_type_nums", number);
            for (Long id : new ArrayList<Long>(room.members)) {
                st.push(st.users.get(id), me.nickname + bean.get("channel_type_text"), bean);
            }
        } else {
            Map<String, Object> bean = st.pushBean(me, 102, 0);
            bean.put("channel_type_id", channelId);
            bean.put("channel_type_text", me.nickname + "送给你" + number + "朵" + flower.get("name"));
            bean.put("channel_type_img", flower.get("img"));
            bean.put("channel_type_nums", number);
            st.push(to, (String) bean.get("channel_type_text"), bean);
        }
        return ok(null);
    }

    /** Gives fish coins: paid from point then ymoney, received as ymoney; tells tuid (1112). */
    Reply sendReward(Req req) {
        User me = req.user;
        User to = st.users.get(req.num("tuid", 0));
        if (to == null) {
            return err(40004, "用户不存在");
        }
        if (to == me) {
            return err(40010, "不能赠送给自己");
        }
        long number = req.num("number", 0);
        if (number < 1 || number > Integer.MAX_VALUE) {
            return err(40010, "参数错误");
        }
        if (st.pay(me, (int) number) == null) {
            return err(40303, "鱼币不足");
        }
        to.ymoney += number;
        Room r = current(me);
        Map<String, Object> bean = st.pushBean(me, 1112, r != null ? r.id : 0);
        bean.put("channel_type_text", "赠送你" + number + "鱼币");
        bean.put("channel_type_img", st.baseUrl + "files/fishcoin.png");
        bean.put("channel_type_nums", 1);
        st.push(to, me.nickname + bean.get("channel_type_text"), bean);
        return ok(null);
    }
}
