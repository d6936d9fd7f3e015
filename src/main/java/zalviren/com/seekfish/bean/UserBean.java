/*
 * Plain data holder used for several server replies; the primitive fields stay 0 and the String
 * fields stay null until set, so a missing value reads the same as a real 0 or an empty value, and
 * every setter stores what it gets with no checks.
 */
package zalviren.com.seekfish.bean;

/**
 * A user as the server sends it (login, getUserInfo, userCenter, friend and nearby lists). Field names are the server's JSON names.
 */
public class UserBean {

    /**
     * uid and id are two separate long fields, and neither getter falls back to the other, so a
     * caller has to read the one its reply actually fills.
     */
    private long uid;
    private long id;
    /**
     * Held per object; the token that NetWorkManager signs requests with is its own static field,
     * so a token stored here reaches requests only if something copies it there.
     */
    private String token;
    private String netease_id;
    private String avatar;
    private String nickname;
    private int sex;
    /**
     * A String here, while RegisterUserInfoEvent keeps birthday as a long, so moving a value
     * between the two needs a conversion.
     */
    private String birthday;
    private String signature;
    private String cover_icon;
    private int age;
    /**
     * An int whose unit this class does not fix; 0 means either a real zero or a reply that left
     * the field out.
     */
    private int distance;
    private String heater_address;
    /**
     * A long, unlike the String birthday; this class does not fix its unit.
     */
    private long last_heater_time;
    /**
     * Same int field name that RateBean and RoomUserBean use.
     */
    private int voice_fee;
    private int flower_get;
    private int whisper_second;
    /**
     * is_follow and is_app_online are raw int flags: 0 until set, with no named constants here for
     * any other value.
     */
    private int is_follow;
    private int is_app_online;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNetease_id() {
        return netease_id;
    }

    public void setNetease_id(String netease_id) {
        this.netease_id = netease_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCover_icon() {
        return cover_icon;
    }

    public void setCover_icon(String cover_icon) {
        this.cover_icon = cover_icon;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getHeater_address() {
        return heater_address;
    }

    public void setHeater_address(String heater_address) {
        this.heater_address = heater_address;
    }

    public long getLast_heater_time() {
        return last_heater_time;
    }

    public void setLast_heater_time(long last_heater_time) {
        this.last_heater_time = last_heater_time;
    }

    public int getVoice_fee() {
        return voice_fee;
    }

    public void setVoice_fee(int voice_fee) {
        this.voice_fee = voice_fee;
    }

    public int getFlower_get() {
        return flower_get;
    }

    public void setFlower_get(int flower_get) {
        this.flower_get = flower_get;
    }

    public int getWhisper_second() {
        return whisper_second;
    }

    public void setWhisper_second(int whisper_second) {
        this.whisper_second = whisper_second;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_app_online() {
        return is_app_online;
    }

    public void setIs_app_online(int is_app_online) {
        this.is_app_online = is_app_online;
    }
}
