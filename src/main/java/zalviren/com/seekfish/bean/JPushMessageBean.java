/*
 * Data holder for one push message: a sender's avatar, nickname, sex and uid, a room id and
 * message type, a channel type's id, text, image and count, and a push time. Each field has a
 * plain getter and setter with no checks, and the accessor names keep the snake_case field names.
 * Strings default to null and numbers to 0 until set.
 */
package zalviren.com.seekfish.bean;

public class JPushMessageBean {

    private String avatar;
    private String nickname;
    /**
     * Stored as a raw int; no mapping of values is defined here.
     */
    private int sex;
    private long uid;
    private long roomid;
    private int type;
    private long channel_type_id;
    private String channel_type_text;
    private String channel_type_img;
    private int channel_type_nums;
    /**
     * No unit or format is applied; the long is stored and returned unchanged.
     */
    private long push_time;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Accessor keeps the underscore, so the bean property name is channel_type_id.
     */
    public long getChannel_type_id() {
        return channel_type_id;
    }

    public void setChannel_type_id(long channel_type_id) {
        this.channel_type_id = channel_type_id;
    }

    public String getChannel_type_img() {
        return channel_type_img;
    }

    public void setChannel_type_img(String channel_type_img) {
        this.channel_type_img = channel_type_img;
    }

    public int getChannel_type_nums() {
        return channel_type_nums;
    }

    public void setChannel_type_nums(int channel_type_nums) {
        this.channel_type_nums = channel_type_nums;
    }

    public String getChannel_type_text() {
        return channel_type_text;
    }

    public void setChannel_type_text(String channel_type_text) {
        this.channel_type_text = channel_type_text;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
