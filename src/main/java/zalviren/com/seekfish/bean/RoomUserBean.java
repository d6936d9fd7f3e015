/*
 * Plain data holder for one chat-room member; unlike the other beans here it is Serializable, and
 * all its fields are Strings or primitives, so it can be put into an Intent extra or a Bundle.
 */
package zalviren.com.seekfish.bean;

import java.io.Serializable;

/**
 * One user in a chat room (RoomBean.user_list, api/chatroom/getRoomUserInfo). accid is the user's NetEase account.
 */
public class RoomUserBean implements Serializable {

    /**
     * Stored apart from the numeric uid below, and nothing ties the two together, so both must be
     * set from the same record.
     */
    private String accid;
    private long uid;
    private String nickname;
    private String avatar;
    /**
     * A raw int with no named values in this class; it stays 0 until it is set.
     */
    private int follow_status;
    private int voice_fee;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public int getVoice_fee() {
        return voice_fee;
    }

    public void setVoice_fee(int voice_fee) {
        this.voice_fee = voice_fee;
    }
}
